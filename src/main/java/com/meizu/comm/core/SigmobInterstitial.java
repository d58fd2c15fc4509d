/*
 * Adapts the Sigmob full-screen video SDK to AbstractAdapter. preload validates its arguments and,
 * on the UI thread, initializes SigmobManager with the application. It then loads through the
 * WindFullScreenVideoAd returned by sharedInstance, using a request built from blockId.
 * SigmobListener turns SDK callbacks into state changes, reported events and AdCallback calls.
 * show must follow preload because it reuses the ad and request objects that preload stores. Here
 * state becomes 3 when the ad closes, not when it starts playing, and getState returns it for any
 * id.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.fullscreenvideo.WindFullScreenAdRequest;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAd;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAdListener;

public class SigmobInterstitial extends AbstractAdapter {
    public final String PLATFORM = "Sigmob";
    /**
     * Sent as the SDK version in every reported event.
     */
    public final String VERSION = "2.15.0";

    private AdCallback callback;
	/**
	 * Assigned inside preload's UI-thread task. show treats null as "not loaded".
	 */
	private WindFullScreenVideoAd ad;
	/**
	 * Kept so show passes the same request object that was used for loading.
	 */
	private WindFullScreenAdRequest request;
	private WindFullScreenVideoAdListener adListener;
	private int state = 0;
    /**
     * Stored only after all checks pass, and read inside the UI-thread task to build the request.
     */
    private String blockId = "";
    private String ourBlockId = "";
	
	@Override
	public void preload(final Activity activity, final String appKey, final String blockId, final String appId, String ourBlockId, AdCallback callback) {
	    DebugLog.info("SigmobInterstitial", "preload Sigmob : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;

        // Checks stop at the first failure, which has already been reported to the callback
        boolean hasError = checkParam(callback, ourBlockId, 2, ourBlockId);
        hasError = hasError || checkParam(callback, ourBlockId, 1, appKey);
        hasError = hasError || checkParam(callback, ourBlockId, 3, blockId);
        hasError = hasError || checkActivity(callback, ourBlockId, activity);

        if (!hasError) {
            this.callback = callback;
            this.blockId = blockId;
            reportEvent("03");

	    	state = 1;
			activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// Init gets the Application, not the activity. The load below runs in the same
	            	// task without waiting for any init result.
	            	SigmobManager.getInstance().init(activity.getApplication(), appId, appKey);

					// A new listener and request are created on every preload and replace the ones
					// held by the ad.
					adListener = new SigmobListener();
                    // The request combines the stored blockId, a fixed user id string and null.
                    request = new WindFullScreenAdRequest(SigmobInterstitial.this.blockId, "user123", null);
                    ad = WindFullScreenVideoAd.sharedInstance();
                    ad.setWindFullScreenVideoAdListener(adListener);
                    ad.loadAd(request);
	            }
	        });
        }
	}

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
		DebugLog.info("SigmobInterstitial", "Sigmob show: " + ourBlockId);

		this.ourBlockId = ourBlockId;
		// When show is called on the UI thread, runOnUiThread runs the task at once, so its
		// exceptions reach this catch. From another thread the task runs later, and this catch
		// only covers the posting.
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Readiness is asked of the SDK for show's own blockId argument, not the
					// stored one, and state is not consulted.
					if(ad != null && ad.isReady(blockId)) {
						ad.show(activity, request);
					} else {
						DebugLog.error("SigmobInterstitial", "Unknown error : TTInteractionAd is null or status code != STATUS_CODE_READY");
						state = 4;
						if (callback != null) {
							callback.onAdFailed(SigmobInterstitial.this.ourBlockId, 1002, "The AD nor in place");
						}
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			DebugLog.error("SigmobInterstitial", "Unknown error : TTInteractionAd is null or status code != STATUS_CODE_READY");
			state = 4;
			if (callback != null) {
				callback.onAdFailed(ourBlockId, 1002, "Unknown error!");
			}
		}
    }
	
	@Override
	public int getState(String ourBlockId) {
		return state;
	}

	@Override
    public boolean isAvailable() {
        return SigmobManager.isAvailable();
    }
    
    private void reportEvent(String eventType){
	    EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
	            .setEvent(eventType)
				.setPlatformId(getAdInfo().getPlatformId())
	            .setAppId(getAdInfo().getAppId())
	            .setSdkVersion(VERSION);

        // Events 03 and 04 are sent with an empty block id. All others use the current ourBlockId.
        if ("03".equals(eventType) || "04".equals(eventType)) {
            builder.setBlockId("");
        } else {
            builder.setBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }
    
    class SigmobListener implements WindFullScreenVideoAdListener {

        private SigmobListener() {}

        @Override
        public void onFullScreenVideoAdLoadSuccess(String placementId) {
            DebugLog.info("SigmobInterstitial", "SigMob: video ad load success.");

            state = 2;
            reportEvent("04");
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onFullScreenVideoAdPreLoadSuccess(String placementId) {
            // A preload success is only logged. Readiness is signalled by
            // onFullScreenVideoAdLoadSuccess.
            DebugLog.debug("SigmobInterstitial", "SigMob: video ad preload success: " + placementId);
        }

        @Override
        public void onFullScreenVideoAdPreLoadFail(String placementId) {
            DebugLog.warn("SigmobInterstitial", "SigMob: video ad preload failed: " + placementId);

            // A preload failure is treated like a load error: state 4 and code 2002.
            state = 4;
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 2002, "TP-Error: " + placementId);
            }
		}

        @Override
        public void onFullScreenVideoAdPlayStart(String placementId) {
            DebugLog.info("SigmobInterstitial", "SigMob: video ad play start.");

            // Play start reports event 05 and onAdShown but leaves state unchanged.
            reportEvent("05");

            if (callback != null) {
                callback.onAdShown(ourBlockId, "Sigmob");
            }
        }

        @Override
        public void onFullScreenVideoAdPlayEnd(String placementId) {
            DebugLog.debug("SigmobInterstitial", "SigMob: video ad play end: " + placementId);
        }

        @Override
        public void onFullScreenVideoAdClicked(String placementId) {
            DebugLog.debug("SigmobInterstitial", "SigMob: video ad clicked.");

            reportEvent("06");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onFullScreenVideoAdClosed(String placementId) {
            DebugLog.info("SigmobInterstitial", "SigMob: video ad closed: " + placementId);

            // state 3 is set only here, on close, so it stays 2 while the video is playing.
            state = 3;

            reportEvent("07");
            if (callback != null) {
                callback.onAdClosed(ourBlockId);
            }
        }


        @Override
        public void onFullScreenVideoAdLoadError(WindAdError error, String placementId) {
            DebugLog.warn("SigmobInterstitial", "SigMob: video ad load error: " + error.toString());

            state = 4;
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 2002, error.toString());
            }
        }

        @Override
        public void onFullScreenVideoAdPlayError(WindAdError error, String placementId) {
            DebugLog.warn("SigmobInterstitial", "SigMob: video ad play error: " + error.toString());

            // A play error uses 1002, the same code show reports when the ad is not ready.
            state = 4;
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 1002, error.toString());
            }
        }

    }

}
