package com.meizu.comm.core;

/**
 * The request starter interface.
 */
public interface RequestStarter {
    /**
     * Start the request.
     *
     * @param listener the http response listener
     */
    void start(ResponseListener listener);
}
