/*
 * Sends one JSON object per report, built from the fields collected in a ReportBuilder, to the
 * server's report path. Each report looks up the server URL through ConfigRequester and shares its
 * HttpClient, so reports and config requests go through one client. Without a URL the body is only
 * logged. The reply is not read: its stream is closed, and errors are only logged.
 */
package com.meizu.comm.core;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends event reports as JSON to &lt;ADS_SERVER_URL&gt;/report without waiting for the reply.
 */
public final class EventReporter {

    private static final String TAG = "LYLAds-EventReporter";
    private static final EventReporter instance = new EventReporter();

    private EventReporter() {}

    public static EventReporter getInstance() {
        return instance;
    }

    /**
     * Posts the fields set on the builder on a background thread; failures are only logged.
     */
    public void report(ReportBuilder builder) {
        String serverUrl = ConfigRequester.getServerUrl();
        // The body is built before the URL check so that it can still be logged when the report is
        // skipped.
        String body = new JSONObject(builder.fields).toString();
        if (serverUrl == null) {
            DebugLog.debug(TAG, "ADS_SERVER_URL is not set, report not sent: " + body);
            return;
        }
        HttpRequest request = new HttpRequest(serverUrl + "/report", HttpConnection.HttpMethod.POST,
                new StringBody(body));
        new DefaultRequestStarter(ConfigRequester.httpClient, request).start(new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // Closing the stream is the only handling of a reply; its content and status are
                // not checked.
                response.closeStream();
            }

            @Override
            public void onError(Exception e) {
                DebugLog.warn(TAG, "Report failed: " + e);
            }
        });
    }

    /**
     * The fields of one report; each setter sets the key of its own name without "set".
     */
    public static class ReportBuilder {
        /**
         * Insertion order is kept; setting the same key twice keeps its first position with the
         * last value.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public ReportBuilder() {}

        private ReportBuilder put(String key, Object value) {
            // A null becomes an empty string, so the key is still sent instead of being dropped.
            fields.put(key, value == null ? "" : value);
            return this;
        }

        public ReportBuilder setEvent(String event) { return put("event", event); }
        public ReportBuilder setSdkVersion(String sdkVersion) { return put("sdkVersion", sdkVersion); }
        public ReportBuilder setBlockId(String blockId) { return put("blockId", blockId); }
        public ReportBuilder setOurBlockId(String ourBlockId) { return put("ourBlockId", ourBlockId); }
        public ReportBuilder setThirdBlockId(String thirdBlockId) { return put("thirdBlockId", thirdBlockId); }
        public ReportBuilder setAppId(String appId) { return put("appId", appId); }
        public ReportBuilder setPlatformId(String platformId) { return put("platformId", platformId); }
        /**
         * The int is boxed and stored as a number, not as a string.
         */
        public ReportBuilder setAdType(int adType) { return put("adType", adType); }
        public ReportBuilder setBindingId(String bindingId) { return put("bindingId", bindingId); }
        public ReportBuilder setAdId(String adId) { return put("adId", adId); }
        public ReportBuilder setAdTag(String adTag) { return put("adTag", adTag); }
        public ReportBuilder setAppSecret(String appSecret) { return put("appSecret", appSecret); }
        public ReportBuilder setPlacementId(String placementId) { return put("placementId", placementId); }
        public ReportBuilder setPlacementKey(String placementKey) { return put("placementKey", placementKey); }
        public ReportBuilder setPositionId(String positionId) { return put("positionId", positionId); }
        public ReportBuilder setReason(String reason) { return put("reason", reason); }
        public ReportBuilder setStage(String stage) { return put("stage", stage); }
    }
}
