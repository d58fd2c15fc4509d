package com.meizu.comm.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Asks the ad server for the config of one ad type: POST {appId, adType, placementId} as JSON to
 * &lt;ADS_SERVER_URL&gt;/config. The server URL is the host app's meta-data ADS_SERVER_URL. Every
 * answer, errors included, arrives on a {@link TaskExecutor} thread.
 */
final class ConfigRequester {

    private static final String TAG = "LYLAds-ConfigRequester";
    private static final ConfigRequester instance = new ConfigRequester();
    /** The one client for config requests and reports. */
    static final HttpClient httpClient = new HttpClient(TaskExecutor.getInstance());

    private ConfigRequester() {}

    static ConfigRequester getInstance() {
        return instance;
    }

    /**
     * The meta-data ADS_SERVER_URL of the application without a trailing "/", or null when it is
     * not set or cannot be read.
     */
    static String getServerUrl() {
        try {
            Context context = AdSession.appContext;
            // Any failure here, such as no context yet or a missing meta-data bundle, ends in the
            // catch and returns null.
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String url = applicationInfo.metaData.getString("ADS_SERVER_URL");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // Only one trailing slash is cut: "x/" becomes "x", but "x//" becomes "x/".
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every failure reaches the callback with code 5002: a missing URL, a bad reply or a failed
     * request.
     */
    void requestConfig(String appId, int adType, String placementId,
                       final ConfigCallback<NetworkResponse> callback) {
        String serverUrl = getServerUrl();
        if (serverUrl == null) {
            // Posted to the executor so that even this error reaches the callback on a
            // TaskExecutor thread, not synchronously on the caller's.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(5002, "ADS_SERVER_URL is not set.");
                }
            });
            return;
        }
        String body;
        try {
            // Null ids are sent as empty strings, so all three keys are always in the body.
            body = new JSONObject().put("appId", appId == null ? "" : appId).put("adType", adType)
                    .put("placementId", placementId == null ? "" : placementId).toString();
        } catch (Exception e) {
            // If building the body fails, an empty JSON object is sent.
            body = "{}";
        }
        DebugLog.debug(TAG, "[type=" + adType + "] POST " + serverUrl + "/config " + body);
        HttpRequest request = new HttpRequest(serverUrl + "/config", HttpConnection.HttpMethod.POST,
                new StringBody(body));
        new DefaultRequestStarter(httpClient, request).start(new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // The reply is parsed fully before any callback, so a bad reply still answers.
                NetworkResponse networkResponse = null;
                String error = null;
                try {
                    // A body that is not JSON, or one that NetworkResponse rejects, becomes error
                    // text.
                    networkResponse = new NetworkResponse(new JSONObject(response.getBody()));
                } catch (Exception e) {
                    error = "Bad config reply: " + e.getMessage();
                }
                if (networkResponse != null) {
                    callback.onSuccess(networkResponse);
                } else {
                    callback.onError(5002, error);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(5002, "Config request failed: " + e);
            }
        });
    }
}
