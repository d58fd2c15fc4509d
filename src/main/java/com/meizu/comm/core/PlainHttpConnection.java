/*
 * Plain HTTP implementation of the HttpConnection hooks over HttpURLConnection. configure stores
 * the cast connection for the later hooks. POST and PUT stream the request body with the content
 * type from getContentType, while GET, DELETE and PATCH send nothing extra. readResponse wraps the
 * status, headers, charset and length around the input stream that the base class opened.
 */
package com.meizu.comm.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * The implementation of HTTP connection
 *
 */
public class PlainHttpConnection extends HttpConnection {
    private HttpURLConnection httpConnection;
    private ProgressListener progressListener;

    public PlainHttpConnection(HttpClient client, HttpRequest request, ProgressListener progressListener) {
        super(client, request);
        this.progressListener = progressListener;
    }

    @Override
    void configure(URLConnection urlConnection, String requestMethod) throws IOException {
        // RequestTask picks this class for URLs not starting with "https", so the connection is an
        // HttpURLConnection here.
        httpConnection = (HttpURLConnection) urlConnection;
        httpConnection.setRequestMethod(requestMethod);
        httpConnection.setUseCaches(true);
        httpConnection.setConnectTimeout(request.getConnectTimeout());
        // Sends the body in 1024-byte chunks as it is written, instead of buffering all of it to
        // compute Content-Length, which keeps large file uploads out of memory.
        httpConnection.setChunkedStreamingMode(1024);
        httpConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpConnection.setRequestProperty("Charset", request.getCharset());
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
    }

    @Override
    void doPost() throws IOException {
        httpConnection.setDoOutput(true);
        httpConnection.setRequestProperty("Content-Type", getContentType(request.getParams()));
        // Getting the output stream connects, so every request property must already be set by
        // this point.
        outputStream = new DataOutputStream(httpConnection.getOutputStream());
        RequestBody requestBody = request.getBody();
        if (requestBody != null) {
            requestBody.setOutputStream(outputStream);
            requestBody.writeTo(progressListener);
        }
    }

    @Override
    void doGet() {
        // do nothing in GET, url is built by buildUrl
    }

    @Override
    void doPut() throws IOException {
        // PUT sends its body exactly as POST does; only the method set in configure differs.
        doPost();
    }

    @Override
    void doDelete() {
        // do nothing in DELETE, url is built by buildUrl
    }

    @Override
    void doPatch() {
        // do nothing in PATCH, url is built by buildUrl
    }

    @Override
    void readResponse(ResponseListener listener) throws IOException {
        // The body is not read here; the listener must read it before execute's closeStreams
        // closes inputStream.
        listener.onResponse(new HttpResponse(httpConnection.getResponseCode(), inputStream,
                httpConnection.getHeaderFields(), request.getCharset(), httpConnection.getContentLength()));
    }

    @Override
    void closeStreams() {
        IoUtils.closeQuietly(outputStream, inputStream);
    }
}
