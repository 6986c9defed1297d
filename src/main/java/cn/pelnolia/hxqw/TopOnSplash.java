/*
 * Shows one TopOn splash ad full screen and then closes itself. onCreate builds the container,
 * creates the ad for the "splash_rit" placement and starts loading. The listener shows the ad in
 * that container, with "splash_type" as the scenario, once it loads. It finishes the activity when
 * the ad is dismissed or none is available.
 */
package cn.pelnolia.hxqw;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

/**
 * TopOn 开屏: loads the splash ad for extra "splash_rit" and shows it with extra "splash_type"
 * ("101" after login, "102" after 30 s or more in the background) as its scenario. Finishes when
 * the ad is dismissed or gets no fill.
 */
public class TopOnSplash extends Activity {
    private static final String TAG = "TopOnSplash";
    private ATSplashAd splashAd;
    private FrameLayout container;
    private String splashType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        String splashRit = getIntent().getStringExtra("splash_rit");
        splashType = getIntent().getStringExtra("splash_type");
        Log.i(TAG, "splash_rit=" + splashRit + " splash_type=" + splashType);
        splashAd = new ATSplashAd(this, splashRit, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                // The ad is shown whether or not isTimeout is set.
                splashAd.show(TopOnSplash.this, container, splashType);
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.i(TAG, "onNoAdError=" + adError.printStackTrace());
                finish();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdShow:" + atAdInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdClick");
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdDismiss");
                finish();
            }
        });
        // Loading comes last, so splashAd is already assigned before any callback uses it.
        splashAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK's ad object before the activity goes, whichever path finished it.
        splashAd.onDestory();
        super.onDestroy();
    }
}
