package com.meizu.comm.core;

/**
 * One HTTP request: URL, method and body; UTF-8, a 10 s connect timeout, no params, headers or proxy.
 */
public class HttpRequest {
    private final String url;
    private final HttpConnection.HttpMethod method;
    private final RequestBody body;

    public HttpRequest(String url, HttpConnection.HttpMethod method, RequestBody body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public String getUrl() { return url; }
    public HttpConnection.HttpMethod getMethod() { return method; }
    public RequestParams getParams() { return null; }
    public RequestBody getBody() { return body; }
    public RequestHeaders getHeaders() { return null; }
    public String getCharset() { return "UTF-8"; }
    /**
     * 10000 ms = 10 s. No read timeout is given here.
     */
    public int getConnectTimeout() { return 10000; }
    public String getProxyHost() { return null; }
    public int getProxyPort() { return 0; }
}
