/*
 * TLS implementation of the HttpConnection hooks over HttpsURLConnection, which RequestTask
 * chooses for URLs starting with "https". It mirrors PlainHttpConnection except that configure
 * installs the client's SSL socket factory and sets no chunked streaming mode, so
 * HttpURLConnection buffers a body written in doPost before sending it.
 */
package com.meizu.comm.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Https implementation of {@link HttpConnection}.
 */
public class SecureHttpConnection extends HttpConnection {
    private HttpsURLConnection httpsConnection;
    private ProgressListener progressListener;

    public SecureHttpConnection(HttpClient client, HttpRequest request, ProgressListener progressListener) {
        super(client, request);
        this.progressListener = progressListener;
    }

    @Override
    void configure(URLConnection urlConnection, String requestMethod) throws IOException {
        httpsConnection = (HttpsURLConnection) urlConnection;
        // Must be set before the first connect, which happens in doPost's getOutputStream or in
        // the base class's getInputStream.
        httpsConnection.setSSLSocketFactory(client.getSocketFactory());
        httpsConnection.setRequestMethod(requestMethod);
        httpsConnection.setUseCaches(true);
        httpsConnection.setConnectTimeout(request.getConnectTimeout());
        httpsConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpsConnection.setRequestProperty("Charset", request.getCharset());
        httpsConnection.setRequestProperty("Connection", "Keep-Alive");
    }

    @Override
    void doPost() throws IOException {
        httpsConnection.setDoOutput(true);
        httpsConnection.setRequestProperty("Content-Type", getContentType(request.getParams()));
        // This call connects, so every request property is set before it; the body written to the
        // stream is held in memory until the request goes out.
        outputStream = new DataOutputStream(httpsConnection.getOutputStream());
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
        // PUT reuses POST's body upload unchanged.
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
        // The listener gets the still-open input stream, which closeStreams closes as soon as
        // onResponse returns.
        listener.onResponse(new HttpResponse(httpsConnection.getResponseCode(), inputStream,
                httpsConnection.getHeaderFields(), request.getCharset(), httpsConnection.getContentLength()));
    }

    @Override
    void closeStreams() {
        IoUtils.closeQuietly(outputStream, inputStream);
    }
}
