/*
 * Observer that receives each AdEvent through its single onEvent method.
 */
package com.meizu.comm.core;

/**
 * 广告事件观察者
 */
public interface AdListener {
    void onEvent(AdEvent adEvent);
}
