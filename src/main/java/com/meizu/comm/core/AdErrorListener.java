package com.meizu.comm.core;

public interface AdErrorListener {
    void onAdError2(AdError2 error);
}
