// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    INTERNAL_ERROR, CONFIG_ERROR, LOAD_AD_FAILED
}
