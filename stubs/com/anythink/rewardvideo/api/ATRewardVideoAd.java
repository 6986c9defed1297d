/*
 * Stand-in for AnyThink's (TopOn) reward video ad. A show plays, on the main looper: play start,
 * onReward, play end, closed (or play failed for ids in ATStandIn.playFails).
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdSlot;
import com.anythink.core.api.ATAdStatusInfo;

import java.util.Map;

public class ATRewardVideoAd {
    private final ATAdSlot slot;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;

    public ATRewardVideoAd(Context context, String placementId) {
        slot = new ATAdSlot(placementId);
        slot.log("ATRewardVideoAd.new");
    }

    public void setAdListener(ATRewardVideoListener listener) {
        slot.log("ATRewardVideoAd.setAdListener");
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        slot.log("ATRewardVideoAd.setLocalExtra " + extra);
        localExtra = extra;
    }

    /** The extra last set (server-side reward data). */
    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public void load() {
        slot.log("ATRewardVideoAd.load");
        slot.load(() -> listener.onRewardedVideoAdLoaded(), e -> listener.onRewardedVideoAdFailed(e));
    }

    public boolean isAdReady() {
        slot.log("ATRewardVideoAd.isAdReady " + slot.isReady());
        return slot.isReady();
    }

    public void show(Activity activity) {
        slot.log("ATRewardVideoAd.show " + activity.getClass().getSimpleName() + " ready=" + slot.isReady());
        // Start, reward, end and close run in one posted task with no video shown, so every
        // successful play rewards. In the AnyThink SDK the user watches the video and then closes
        // it.
        slot.show(ad -> {
            listener.onRewardedVideoAdPlayStart(ad);
            listener.onReward(ad);
            listener.onRewardedVideoAdPlayEnd(ad);
            listener.onRewardedVideoAdClosed(ad);
        }, (e, ad) -> listener.onRewardedVideoAdPlayFailed(e, ad));
    }

    public ATAdStatusInfo checkAdStatus() {
        ATAdStatusInfo status = slot.status();
        slot.log("ATRewardVideoAd.checkAdStatus loading=" + status.isLoading() + " ready=" + slot.isReady());
        return status;
    }
}
