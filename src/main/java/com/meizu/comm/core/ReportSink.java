/*
 * Receiver for a block's show request, readiness, presentation, countdown ticks, clicks, dismissal
 * with finish state, and failures.
 */
package com.meizu.comm.core;

public interface ReportSink {

    void onShowRequested(String blockId);

    void onReady(String blockId);

    void onPresent(String blockId);

    void onTick(long millisUntilFinished);

    void onClick(String blockId);

    void onDismissed(String blockId, int finishState);

    void onFailure(String blockId, int error, String errMsg);
}
