/*
 * Contract an ad platform meets: it takes a PlatformConfig, reports whether it is supported and
 * available, and exposes a key.
 */
package com.meizu.comm.core;

/**
 * 广告提供者（广告平台）
 */
public interface AdProvider {
    void setAdData(PlatformConfig adData);

    /**
     * 该广告平台是否支持当前广告资源
     */
    boolean isSupported();

    void setEnabled(boolean enable);

    void setExpanded(boolean expanded);

    /**
     * 该广告平台是否可用
     */
    boolean isAvailable();

    // 唯一标记
    String getAdKey();
}
