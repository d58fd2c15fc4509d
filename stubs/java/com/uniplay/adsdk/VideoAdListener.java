// Stand-in for the Uniplay SDK 6.1.4 (com.uniplay.adsdk): only the members this project calls.
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int progress, int total);

    void onVideoAdFailed(String message);

    void onVideoAdComplete();

    void onVideoAdClose();
}
