/*
 * Stand-in for AnyThink's (TopOn) native ad request. A fill is handed out once by getNativeAd().
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final ATAdSlot slot;
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.listener = listener;
        slot = new ATAdSlot(placementId);
        slot.log("ATNative.new");
    }

    /**
     * The extra is only logged here. AnyThink's native request uses it, for example for the ad's
     * size.
     */
    public void setLocalExtra(Map<String, Object> extra) {
        slot.log("ATNative.setLocalExtra " + extra);
    }

    public void makeAdRequest() {
        slot.log("ATNative.makeAdRequest");
        slot.load(() -> listener.onNativeAdLoaded(), e -> listener.onNativeAdLoadFail(e));
    }

    /** The filled ad, once; null until the next fill. */
    public NativeAd getNativeAd() {
        ATAdInfo ad = slot.take();
        slot.log("ATNative.getNativeAd " + (ad != null));
        return ad == null ? null : new NativeAd(context, ad);
    }
}
