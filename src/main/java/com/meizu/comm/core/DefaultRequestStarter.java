/*
 * Starts an HTTP request by wrapping the client, the request and the listeners in a RequestTask
 * and running it on the client's executor.
 */
package com.meizu.comm.core;

public class DefaultRequestStarter implements RequestStarter {
    private RequestTask task;
    private ProgressListener progressListener;
    private HttpClient client;
    private HttpRequest request;

    public DefaultRequestStarter(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void start(ResponseListener listener) {
        // The task is built only on the first call, so later calls run the same task again with
        // the first listener.
        if (task == null) {
            task = new RequestTask(client, request, listener, progressListener);
        }
        client.getExecutor().execute(task);
    }

}
