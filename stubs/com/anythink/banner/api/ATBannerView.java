/*
 * Stand-in for AnyThink's (TopOn) banner view. A fill puts a plain green "AD" placeholder inside;
 * onBannerShow is posted once per load, when the loaded banner is set VISIBLE inside a parent;
 * a click on it reports onBannerClicked.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATAdSlot slot;
    private ATBannerListener listener;
    private ATAdInfo loadedAd;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
        Log.i(ATAdSlot.TAG, "ATBannerView.new");
    }

    public void setBannerAdListener(ATBannerListener listener) {
        Log.i(ATAdSlot.TAG, "ATBannerView.setBannerAdListener");
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        slot = new ATAdSlot(placementId);
        slot.log("ATBannerView.setPlacementId");
    }

    public void setLocalExtra(Map<String, Object> extra) {
        slot.log("ATBannerView.setLocalExtra " + extra);
    }

    /**
     * A load here makes no network request and never refreshes, so the auto-refresh callbacks
     * never run. AnyThink's banner fetches its ad from the network and can refresh on its own.
     */
    public void loadAd() {
        slot.log("ATBannerView.loadAd");
        slot.load(() -> {
            loadedAd = slot.take();
            shown = false;
            removeAllViews();
            TextView ad = ATAdSlot.placeholder(getContext(), 0xFF2E7D32);
            ad.setOnClickListener(v -> listener.onBannerClicked(loadedAd));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onBannerLoaded();
            checkShow();
        }, e -> listener.onBannerFailed(e));
    }

    public void destroy() {
        slot.log("ATBannerView.destroy");
        slot.destroy();
        loadedAd = null;
        removeAllViews();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        checkShow();
    }

    private void checkShow() {
        if (loadedAd != null && !shown && getVisibility() == VISIBLE && getParent() != null) {
            shown = true;
            ATAdInfo ad = loadedAd;
            slot.post(() -> listener.onBannerShow(ad), 0);
        }
    }
}
