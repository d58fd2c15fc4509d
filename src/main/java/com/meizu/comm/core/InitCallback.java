/*
 * Two-outcome callback: onSuccess, or onFailure with an error code and message.
 */
package com.meizu.comm.core;

public interface InitCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
