/*
 * Handler bound to a given looper that passes every message to one MessageCallback, so callers
 * handle messages without subclassing Handler; with a null callback, messages are ignored.
 */
package com.meizu.comm.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that passes each message to its callback.
 */
class CallbackHandler extends Handler {
    private final MessageCallback callback;

    CallbackHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
