package com.meizu.comm.core;

/**
 * Told when the application comes to the foreground or goes into the background.
 */
public interface ForegroundListener {
    void onForeground();

    void onBackground();
}
