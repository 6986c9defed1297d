/*
 * Stand-in for TuiA's (com.mediamain) ad listener: the callbacks a Fox ad view reports to the app.
 */
package com.mediamain.android.view.interfaces;

public interface FoxListener {
    void onReceiveAd();

    void onFailedToReceiveAd(int code, String msg);

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();

    void onAdActivityClose(String adType);
}
