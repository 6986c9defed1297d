/*
 * Stand-in for TuiA's (com.mediamain) ad views: the shared part of FoxWallView and
 * FoxStreamerView. A load answers on the main looper: a placeholder ad (a solid colour with a
 * short word) fills the view and onReceiveAd is reported; a click on it reports onAdClick.
 */
package com.mediamain.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mediamain.android.view.interfaces.FoxListener;

import java.util.HashSet;
import java.util.Set;

public abstract class FoxBaseView extends FrameLayout {
    private static final String TAG = "TuiA";

    /** Test/launcher control: ad ids the network has no ad for; their loads fail with 40001. */
    public static final Set<Integer> noFill = new HashSet<>();

    private FoxListener listener;

    public FoxBaseView(Context context) {
        super(context);
    }

    public FoxBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract int adColor();

    abstract String adWord();

    public void setAdListener(FoxListener listener) {
        Log.i(TAG, getClass().getSimpleName() + ".setAdListener " + listener);
        this.listener = listener;
    }

    public void loadAd(final int id, String deviceId) {
        Log.i(TAG, getClass().getSimpleName() + ".loadAd " + id + " " + deviceId);
        // A load makes no request here: the placeholder, or a 40001 failure for ids in noFill, is
        // posted to the main looper. TuiA's SDK fetches the ad from its servers. If no listener is
        // set by then, nothing is reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (noFill.contains(id)) {
                    listener.onFailedToReceiveAd(40001, "no fill");
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setBackgroundColor(adColor());
                ad.setTextColor(Color.WHITE);
                ad.setGravity(Gravity.CENTER);
                ad.setText(adWord());
                ad.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Log.i(TAG, "click " + id);
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onReceiveAd();
            }
        });
    }

    public void destroy() {
        Log.i(TAG, getClass().getSimpleName() + ".destroy");
        listener = null;
        removeAllViews();
    }
}
