package com.meizu.comm.core;

public interface ActionCallback {

    void onStatus(int status);

    void onStart(String ourBlockId);

    void onError(String ourBlockId, int code, String msg);

    void onLoaded(String ourBlockId, String provider);

    void onShown(String ourBlockId, boolean callBySelf);

    void onClick(String ourBlockId);

    void onClose(String ourBlockId);
}
