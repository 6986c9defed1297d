/*
 * Stand-in for AnyThink's (TopOn) filled native ad: renders through the app's renderer into an
 * ATNativeAdView; after prepare, click views report onAdClicked and the view's first VISIBLE
 * inside a parent posts onAdImpressed.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ATAdInfo info;
    private final CustomNativeAd customAd;
    private ATNativeEventListener eventListener;

    NativeAd(Context context, ATAdInfo info) {
        this.context = context;
        this.info = info;
        customAd = new CustomNativeAd(context, info);
    }

    private void log(String call) {
        Log.i(ATAdSlot.TAG, "NativeAd." + call + " placementId=" + info.getNetworkPlacementId());
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        log("setNativeEventListener");
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        // The listener is dropped here, so no close-button callback ever runs. AnyThink's native
        // ad calls it when the user taps the ad's close button.
        log("setDislikeCallbackListener");
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        log("renderAdView " + renderer.getClass().getSimpleName());
        View adView = renderer.createView(context, info.getNetworkFirmId());
        renderer.renderAdView(adView, customAd);
        view.removeAllViews();
        view.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        log("prepare clickViews=" + clickViews.size() + " layoutParams=" + layoutParams);
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> eventListener.onAdClicked(view, info));
        }
        view.onImpression = () -> handler.post(() -> eventListener.onAdImpressed(view, info));
    }

    public void destory() {
        log("destory");
        handler.removeCallbacksAndMessages(null);
    }
}
