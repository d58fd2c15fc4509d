/*
 * Runs one HTTP exchange over java.net.URLConnection. execute opens the connection, sends the
 * request through a method-specific hook, and hands the response to the listener, then closes the
 * streams whatever the outcome. openConnection picks a proxy, builds the URL, adds the caller's
 * headers, lets the subclass configure the connection, dispatches on the method name to a do*
 * hook, and finally opens the input stream. The plain and TLS subclasses fill in the abstract
 * hooks and share the outputStream and inputStream fields that closeStreams releases.
 */
package com.meizu.comm.core;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * A wrapper around {@link URLConnection} that performs a single request.
 */
public abstract class HttpConnection {
    HttpClient client;
    HttpRequest request;
    private URLConnection urlConnection;
    /**
     * Subclasses set this in doPost when a body is sent; it stays null for GET, DELETE and PATCH.
     */
    DataOutputStream outputStream;
    InputStream inputStream;

    /**
     * HTTP method
     */
    public enum HttpMethod {
        /**
         * HTTP GET method
         */
        GET("GET"),
        /**
         * HTTP POST method
         */
        POST("POST"),
        /**
         * HTTP PUT method
         */
        PUT("PUT"),
        /**
         * HTTP DELETE method
         */
        DELETE("DELETE"),
        /**
         * HTTP PATCH method
         */
        PATCH("PATCH");

        private String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }


    HttpConnection(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Only an IOException reaches onError; other exceptions propagate to the caller after the
     * streams are closed. Because closeStreams runs as soon as readResponse returns, the listener
     * must read the response body inside onResponse.
     */
    public void execute(ResponseListener listener) {
        try {
            openConnection();
            readResponse(listener);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e);
        } finally {
            closeStreams();
        }
    }

    private void openConnection() throws IOException {
        Proxy proxy;
        // A per-request proxy host overrides the client-wide proxy, and with neither the
        // connection goes direct.
        if (TextUtils.isEmpty(request.getProxyHost())) {
            proxy = client.getProxy();
        } else {
            proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(request.getProxyHost(), request.getProxyPort()));
        }
        String requestMethod = request.getMethod().toString();
        URL url = new URL(buildUrl(request));
        urlConnection = proxy == null ? url.openConnection() : url.openConnection(proxy);
        // Headers are added before configure runs, so configure's setRequestProperty calls replace
        // any caller values for Accept-Language, Charset and Connection.
        addHeaders();
        configure(urlConnection, requestMethod);
        switch (requestMethod) {
            case "GET":
                doGet();
                break;
            case "POST":
                doPost();
                break;
            case "DELETE":
                doDelete();
                break;
            case "PUT":
                doPut();
                break;
            case "PATCH":
                doPatch();
                break;
        }
        // For HttpURLConnection a status of 400 or above makes this throw, so such responses reach
        // onError rather than onResponse.
        inputStream = urlConnection.getInputStream();
    }

    private void addHeaders() {
        RequestHeaders headers = request.getHeaders();
        if (headers != null) {
            Map<String, List<String>> headerMap = headers.getHeaders();
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    List<String> values = headerMap.get(key);
                    for (String value : values) {
                        urlConnection.addRequestProperty(key, value);
                    }
                }
            }
        }
    }

    /**
     * Content type choice: params with files get multipart with the same fixed boundary that the
     * bodies write, params without files get form-urlencoded, and no params at all gets JSON in
     * UTF-8.
     */
    String getContentType(RequestParams params) {
        String contentType = null;
        if (params != null) {
            if (params.getFileParams() != null) {
                contentType = "multipart/form-data; boundary=\"com.common.http-net\"";
            } else {
                contentType = "application/x-www-form-urlencoded";
            }
        } else {
            contentType = "application/json; charset=utf-8";
        }
        return contentType;
    }

    private String buildUrl(HttpRequest request) {
        String method = request.getMethod().toString();
        String url = request.getUrl();
        if (("GET".equals(method) || "DELETE".equals(method) || "PATCH".equals(method))
                && request.getParams() != null && request.getParams().getTextParams() != null) {
            String part = request.getBody().getContent();
            url = url + (!url.endsWith("?") ? ("?" + part) : part);
        }
        return url;
    }

    abstract void doPost() throws IOException;

    abstract void configure(URLConnection urlConnection, String requestMethod) throws IOException;

    abstract void doGet();

    abstract void readResponse(ResponseListener listener) throws IOException;

    abstract void doPut() throws IOException;

    abstract void doDelete();

    abstract void doPatch();

    abstract void closeStreams();
}
