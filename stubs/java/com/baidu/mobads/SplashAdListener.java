// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
