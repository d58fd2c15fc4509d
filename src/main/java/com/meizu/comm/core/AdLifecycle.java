package com.meizu.comm.core;

/**
 * 广告生命周期
 */
public interface AdLifecycle extends DestroyListener, ResumableAd {
}
