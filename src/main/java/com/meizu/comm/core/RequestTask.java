/*
 * Runnable that performs one request. It chooses the TLS or plain connection type from the URL
 * when it is constructed, and reports to the listener when run on the client's executor.
 */
package com.meizu.comm.core;

import java.util.Locale;

public class RequestTask implements Runnable {
    private HttpConnection connection;
    private HttpRequest request;
    private ResponseListener listener;

    RequestTask(HttpClient client, HttpRequest request, ResponseListener listener,
                ProgressListener progressListener) {
        this.listener = listener;
        this.request = request;
        connection = request.getUrl().startsWith("https") ? new SecureHttpConnection(client, request, progressListener)
                : new PlainHttpConnection(client, request, progressListener);
    }

    @Override
    public void run() {
        connection.execute(listener);
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * Tasks count as equal when their URLs match ignoring case; method, params and body are not
     * compared. hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RequestTask ? (request.getUrl().equalsIgnoreCase(((RequestTask) o).getRequest().getUrl())) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT makes URLs that differ only in case hash alike, which
        // matches the equalsIgnoreCase test in equals.
        return request.getUrl().toLowerCase(Locale.ROOT).hashCode();
    }
}
