/*
 * Stand-in for AnyThink's (TopOn) splash ad. A show puts a plain orange "AD" placeholder in the
 * container, posts onAdShow, and dismisses after a 3 s countdown; a click reports onAdClick.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;

public class ATSplashAd {
    private static final long COUNTDOWN_MS = 3000;
    private final ATAdSlot slot;
    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.listener = listener;
        slot = new ATAdSlot(placementId);
        slot.log("ATSplashAd.new");
    }

    public void loadAd() {
        slot.log("ATSplashAd.loadAd");
        // isTimeout is always false here. AnyThink's splash passes true when the ad arrives after
        // the load's timeout.
        slot.load(() -> listener.onAdLoaded(false), e -> listener.onNoAdError(e));
    }

    public void show(Activity activity, ViewGroup container, String scenario) {
        slot.log("ATSplashAd.show " + activity.getClass().getSimpleName() + " scenario=" + scenario + " ready=" + slot.isReady());
        ATAdInfo ad = slot.take();
        if (ad == null) {
            return;
        }
        TextView view = ATAdSlot.placeholder(activity, 0xFFEF6C00);
        view.setOnClickListener(v -> listener.onAdClick(ad));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slot.post(() -> listener.onAdShow(ad), 0);
        slot.post(() -> listener.onAdDismiss(ad), COUNTDOWN_MS);
    }

    public void onDestory() {
        slot.log("ATSplashAd.onDestory");
        slot.destroy();
    }
}
