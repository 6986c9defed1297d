/*
 * Renders express native ads: createView gives an empty FrameLayout, and renderAdView fills it
 * with the ad's media view and makes the whole frame the only click view, which getClickView then
 * returns.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生模板(express)广告渲染: the ad's view is a FrameLayout holding the express ad's own media
 * view; the whole view is the click area passed to prepare.
 */
public class ExpressRender implements ATNativeAdRenderer<CustomNativeAd> {
    private MainActivity mContext;
    private List<View> mClickView = new ArrayList<>();

    public ExpressRender(MainActivity context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        return new FrameLayout(mContext);
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        FrameLayout frame = (FrameLayout) view;
        View mediaView = ad.getAdMediaView(frame, frame.getWidth());
        // Old children are removed first so that rendering a new ad into a reused frame doesn't
        // stack views; the click list is reset to this one frame in the same way.
        frame.removeAllViews();
        frame.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mClickView.clear();
        mClickView.add(view);
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
