/*
 * Wraps one reward video block id as a handle: the constructor registers the activity and listener
 * with the RewardVideoAdStrategy singleton, and load, readiness and show calls are forwarded there
 * by block id, with show also passing the stored activity.
 */
package com.meizu.ads.rewardvideo;

import android.app.Activity;

import com.meizu.comm.core.RewardVideoAdStrategy;

/**
 * Reward video ad of one block. showAd() plays in the Activity given here.
 */
public class RewardVideoAd {
    private final Activity activity;
    private final String blockId;

    public RewardVideoAd(Activity activity, String blockId, RewardVideoAdListener listener) {
        this.activity = activity;
        this.blockId = blockId;
        RewardVideoAdStrategy.getInstance().init(activity, blockId, listener);
    }

    public void loadAd() {
        RewardVideoAdStrategy.getInstance().loadAd(blockId);
    }

    public boolean isReady() {
        return RewardVideoAdStrategy.getInstance().isReady(blockId);
    }

    public void showAd() {
        RewardVideoAdStrategy.getInstance().show(activity, blockId);
    }
}
