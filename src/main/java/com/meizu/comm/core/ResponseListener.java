/*
 * Receives either the response or the IOException that ended a request.
 */
package com.meizu.comm.core;

public interface ResponseListener {
    void onResponse(HttpResponse response);

    void onError(Exception e);
}
