/*
 * Not an SDK API: the part of the stand-in AnyThink (TopOn) ad network every ad format shares.
 * A load posts its result on the main looper: an AdError for ids in ATStandIn.noFill, otherwise
 * one ad (ATAdInfo) that stays ready until a show takes it. Logs each SDK call under "anythink".
 */
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ATAdSlot {
    public static final String TAG = "anythink";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean loading;
    private ATAdInfo top;

    public ATAdSlot(String placementId) {
        this.placementId = placementId;
    }

    public void log(String call) {
        Log.i(TAG, call + " placementId=" + placementId);
    }

    public void load(Runnable loaded, Consumer<AdError> failed) {
        loading = true;
        handler.post(() -> {
            loading = false;
            if (ATStandIn.noFill.contains(placementId)) {
                top = null;
                failed.accept(new AdError("4001", "no fill for " + placementId));
            } else {
                top = new ATAdInfo(placementId, ATStandIn.networkFirmId, ATStandIn.ecpm);
                loaded.run();
            }
        });
    }

    public boolean isReady() {
        return top != null;
    }

    public ATAdStatusInfo status() {
        return new ATAdStatusInfo(loading, top);
    }

    /** Takes the ready ad (null when none); nothing is ready afterwards. */
    public ATAdInfo take() {
        ATAdInfo ad = top;
        top = null;
        return ad;
    }

    /** Show of a full-screen format: posts play(ad), or fail for ids in ATStandIn.playFails. */
    public void show(Consumer<ATAdInfo> play, BiConsumer<AdError, ATAdInfo> fail) {
        ATAdInfo ad = take();
        if (ad == null) {
            return;
        }
        if (ATStandIn.playFails.contains(placementId)) {
            AdError error = new AdError("4005", "play failed for " + placementId);
            handler.post(() -> fail.accept(error, ad));
        } else {
            handler.post(() -> play.accept(ad));
        }
    }

    public void post(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /** Drops the ad and every pending callback. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loading = false;
        top = null;
    }

    /** The ad's plain placeholder: a solid colour with "AD" in white. */
    public static TextView placeholder(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }
}
