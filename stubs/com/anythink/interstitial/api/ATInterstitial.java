/*
 * Stand-in for AnyThink's (TopOn) interstitial ad (also the full-screen format). A show plays, on
 * the main looper: show, video start, video end, close (or video error for ids in
 * ATStandIn.playFails).
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdSlot;
import com.anythink.core.api.ATAdStatusInfo;

public class ATInterstitial {
    private final ATAdSlot slot;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        slot = new ATAdSlot(placementId);
        slot.log("ATInterstitial.new");
    }

    public void setAdListener(ATInterstitialListener listener) {
        slot.log("ATInterstitial.setAdListener");
        this.listener = listener;
    }

    public void load() {
        slot.log("ATInterstitial.load");
        slot.load(() -> listener.onInterstitialAdLoaded(), e -> listener.onInterstitialAdLoadFail(e));
    }

    public boolean isAdReady() {
        slot.log("ATInterstitial.isAdReady " + slot.isReady());
        return slot.isReady();
    }

    public void show(Activity activity) {
        slot.log("ATInterstitial.show " + activity.getClass().getSimpleName() + " ready=" + slot.isReady());
        // All four callbacks run in one posted task and no ad screen opens. AnyThink's
        // interstitial reports close only when the user closes the ad.
        slot.show(ad -> {
            listener.onInterstitialAdShow(ad);
            listener.onInterstitialAdVideoStart(ad);
            listener.onInterstitialAdVideoEnd(ad);
            listener.onInterstitialAdClose(ad);
        }, (e, ad) -> listener.onInterstitialAdVideoError(e));
    }

    public ATAdStatusInfo checkAdStatus() {
        ATAdStatusInfo status = slot.status();
        slot.log("ATInterstitial.checkAdStatus loading=" + status.isLoading() + " ready=" + slot.isReady());
        return status;
    }
}
