package com.meizu.comm.core;

/**
 * 上报事件
 */
public interface AdCallback {
    /**
     * Reporting hooks keyed by event id strings. Errors carry a code and message.
     */
    void trackEvent(String eventId);

    void trackEventWithExtra(String eventId, String extra);

    void trackEventWithCode(String eventId, int errCode, String errMsg);

    void trackError(String errMsg);

    void trackImpression(String platformKey);

}
