/*
 * Supplies an SSLSocketFactory. When none is set, it builds a shared default from a TLS SSLContext
 * initialised with the platform's default key managers, trust managers and random source.
 */
package com.meizu.comm.core;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The javax.net.ssl.SSLSocketFactory provider.
 */
public final class SslSocketFactoryProvider {
    private static SSLSocketFactory defaultSocketFactory;
    private SSLSocketFactory socketFactory;

    /**
     * Creates the default factory at most once and caches it in the static field, so every
     * provider instance shares it.
     */
    private synchronized SSLSocketFactory createDefaultSocketFactory() {
        if (defaultSocketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                defaultSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new AssertionError(); // The system has no TLS. Just give up.
            }
        }
        return defaultSocketFactory;
    }


    public SSLSocketFactory getSocketFactory() {
        // A factory held by this instance takes precedence over the shared default.
        return socketFactory == null ? createDefaultSocketFactory() : socketFactory;
    }
}
