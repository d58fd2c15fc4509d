/*
 * Receives android.os.Message objects, one per handleMessage call.
 */
package com.meizu.comm.core;

import android.os.Message;

interface MessageCallback {
    void handleMessage(Message msg);
}
