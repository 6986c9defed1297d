/*
 * Stand-in for AnyThink's (TopOn) native ad content. The express ad's media view is a plain purple
 * "AD" placeholder.
 */
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;

import java.util.Arrays;

public class CustomNativeAd {
    private final Context context;
    private final ATAdInfo info;
    private View mediaView;

    public CustomNativeAd(Context context, ATAdInfo info) {
        this.context = context;
        this.info = info;
    }

    public View getAdMediaView(Object... args) {
        Log.i(ATAdSlot.TAG, "CustomNativeAd.getAdMediaView " + Arrays.toString(args) + " placementId=" + info.getNetworkPlacementId());
        if (mediaView == null) {
            mediaView = ATAdSlot.placeholder(context, 0xFF6A1B9A);
        }
        return mediaView;
    }
}
