/*
 * Callback taking one PlatformEvent per onPlatformEvent call.
 */
package com.meizu.comm.core;

public interface PlatformEventListener {
    void onPlatformEvent(PlatformEvent event);
}
