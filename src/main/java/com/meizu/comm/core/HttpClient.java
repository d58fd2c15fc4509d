/*
 * Supplies what requests need: the executor they run on, no proxy, and an SSL socket factory built
 * on first use and then reused.
 */
package com.meizu.comm.core;

import java.net.Proxy;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

/**
 * Runs requests on its executor; connections are direct (no proxy).
 */
public class HttpClient {
    private final Executor executor;
    private SSLSocketFactory socketFactory;

    public HttpClient(Executor executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Proxy getProxy() {
        return null;
    }

    public synchronized SSLSocketFactory getSocketFactory() {
        // Synchronized, so threads racing on the first call still build one factory; every later
        // call returns that same instance.
        if (socketFactory == null) {
            socketFactory = new SslSocketFactoryProvider().getSocketFactory();
        }
        return socketFactory;
    }
}
