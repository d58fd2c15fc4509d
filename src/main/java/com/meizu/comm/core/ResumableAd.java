package com.meizu.comm.core;

/**
 * 广告生命周期
 */
public interface ResumableAd {

    /**
     * Paired calls for resume and pause.
     */
    void resume();

    void pause();
}
