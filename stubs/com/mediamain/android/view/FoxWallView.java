/*
 * Stand-in for TuiA's (com.mediamain) wall ad view; its placeholder ad is orange, "PLAY".
 */
package com.mediamain.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class FoxWallView extends FoxBaseView {
    public FoxWallView(Context context) {
        super(context);
    }

    public FoxWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int adColor() {
        return Color.rgb(255, 140, 0);
    }

    String adWord() {
        return "PLAY";
    }
}
