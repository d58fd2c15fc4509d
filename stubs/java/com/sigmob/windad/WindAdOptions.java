// Stand-in for the Sigmob SDK 2.15.0 (com.sigmob.windad): only the members this project calls.
package com.sigmob.windad;

public class WindAdOptions {
    final String appId;
    final String appKey;

    public WindAdOptions(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
