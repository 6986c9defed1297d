/*
 * Stand-in for AnyThink's (TopOn) native ad container view. Once prepared, being set VISIBLE
 * inside a parent counts as the impression (once).
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdSlot;

public class ATNativeAdView extends FrameLayout {
    /** Set by NativeAd.prepare, run once on the first impression. */
    Runnable onImpression;

    public ATNativeAdView(Context context) {
        super(context);
        Log.i(ATAdSlot.TAG, "ATNativeAdView.new");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Here the first VISIBLE inside a parent counts as the impression, not the ad actually
        // being seen on screen.
        if (visibility == VISIBLE && getParent() != null && onImpression != null) {
            Runnable impression = onImpression;
            onImpression = null;
            impression.run();
        }
    }
}
