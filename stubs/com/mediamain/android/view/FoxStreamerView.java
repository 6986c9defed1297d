/*
 * Stand-in for TuiA's (com.mediamain) banner ad view; its placeholder ad is teal, "AD".
 */
package com.mediamain.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class FoxStreamerView extends FoxBaseView {
    public FoxStreamerView(Context context) {
        super(context);
    }

    public FoxStreamerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int adColor() {
        return Color.rgb(0, 131, 143);
    }

    String adWord() {
        return "AD";
    }
}
