/*
 * Runs the game's ad traffic for an Egret native player. initEgretForTopon registers named
 * handlers that the script calls, and those handlers reach the load, show, hide and close methods.
 * Every SDK listener reports back through callExternalInterface event names. Per-format fields
 * (ids, loading and close flags, error counters, timestamps) are shared between the listeners, the
 * public entry points and the retry helpers. Interstitial and full-screen reloads are queued in
 * interOrFullList, banners and express in bannerOrExpressList, and only each queue's head entry is
 * reloaded. gameActivity must be set through setGameActivity before any load, show or dip2px call,
 * because they dereference it.
 */
package cn.pelnolia.hxqw;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Connects the Egret game's external interface to the TopOn (AnyThink) reward, interstitial,
 * full-screen, banner and native express ads. While gameActivity.getIsFirstLoad() is true, each
 * format's load callback starts the next format in a fixed chain: reward, then express, inter,
 * main banner, banner and full screen. The full-screen result clears the first-load flag. A format
 * whose id is empty returns without starting the next link.
 */
public class TopOnCollection {
    private static String TAG = "TopOnCollection";
    private ATInterstitial mFullScreenAd;
    private ATBannerView mMainBannerView;
    private MainActivity gameActivity;
    /**
     * Holds the last non-empty string received by the adCallMode handler; stays empty until one
     * arrives.
     */
    public String adLoadType = "";
    /**
     * When true, setRewardLocalExtra passes its user_id and user_custom_data map to the reward ad.
     * The isServerAd_add handler sets this to false for "1" and to true for any other non-empty
     * string.
     */
    private boolean isServer = true; //ture:后端  false:前端
    /**
     * Starts as "user123" until the loadRewardVideo handler supplies the first field of its
     * argument. The reward and full-screen close callbacks use a local userId taken from
     * getAdString instead of this field.
     */
    private String userId = "user123";
    private ATRewardVideoAd mRewardVideoAd = null;
    private String rewardAdID = "";
    /**
     * Set by onReward and read once in onRewardedVideoAdClosed to choose between the videoComplete
     * report and the videoClose toast path. It is reset after a report and on every load or play
     * failure.
     */
    private boolean isVideoComplete = false;
    /**
     * Stamped after each successful reward load. The next success outside the first load reports
     * the whole seconds since the previous success as RewardLoadedTime.
     */
    private long loadTime;
    private long loadRewardTime = 0;
    /**
     * Counts reward load failures since the last shown ad. Above 5 it stretches the
     * loadRewardForError delay from 2000 to 5000 ms; showRewardAd resets it to 0.
     */
    private int rewardErrorCount = 0;
    // true表示正在加载广告,false表示未加载广告或广告加载完毕
    private boolean rewardIsLoading = false;

    private ATInterstitial mInterstitialAd = null;
    private String interAdID = "";
    /**
     * Chooses the delayed (error) branch over the immediate branch when loadInterOrFull reloads an
     * interstitial; a successful load or show clears it.
     */
    private boolean interLoadIsError = false;
    private long interLoadErrorTime = 0;
    /**
     * Counts interstitial load failures since the last show; up to 5 keeps the retry delay at 2000
     * ms, more raises it to 5000 ms.
     */
    private int interErrorCount = 0;
    /**
     * While true, showInterAd sends InterAdDismiss and returns without queueing a reload. It
     * starts true and loadInterAd sets it again.
     */
    private boolean isLoadInter = true;

    private ATBannerView mBannerView = null;
    private String bannerAdID = "";
    private String mainBannerAdID = "";
    /**
     * Starts true, so showBannerAd refuses to show anything until the first banner load result
     * clears it.
     */
    private boolean isBannerLoading = true;
    private boolean isMainBannerLoading = true;
    /**
     * Set by closeBannerAd once a reload is queued; cleared on the next successful banner load.
     * This keeps repeated closes from queueing more than one type-2 entry.
     */
    private boolean isBannerClose = false;
    private boolean isMainBannerClose = false;
    /**
     * Stamped on every banner load result, success or failure. The hideBannerAd handler measures
     * elapsed seconds from it to pick close (reload) over hide.
     */
    private long bannerTimeShow = 0;
    private long mainBannerTimeShow = 0;
    /**
     * Appended as the last field of the bannerAdShow report; showBannerAd fills it from the second
     * ';' field of its data.
     */
    private String bannerType = "";

    private String expressAdID = "";
    private NativeAd mNativeAd = null;
    private ATNativeAdView anyThinkNativeAdView = null;
    private boolean isLoadExpress = false;
    private boolean isExpressClose = false;
    /**
     * Records whether the script currently wants the express ad visible. loadExpressView uses it
     * to give a freshly rendered view VISIBLE or GONE, so a show request made during a load takes
     * effect when the load lands.
     */
    private boolean isShowExpress = false;
    private long expressTimeShow = 0;
    /**
     * Appended as the last field of the expressAdShow report; set by showExpressAd from any
     * non-empty data.
     */
    private String expressType = "";

    private String fullScreenAdID = "";
    /**
     * Picks the delayed branch in loadInterOrFull for full-screen reloads; set on load failure,
     * cleared on load success or show.
     */
    private boolean fullLoadIsError = false;
    private ATNative atNative;
    private long fullLoadErrorTime = 0;
    /**
     * Failure counter for full-screen loads; at 5 or fewer the retry waits 2000 ms, above 5 it
     * waits 5000 ms; reset when an ad is shown.
     */
    private int fullErrorCount = 0;
    private boolean isFullLoading = false;
    /**
     * Pending reload queue where 1 means interstitial and 2 means full screen. Failures and closes
     * append an entry, and successful loads outside the first load pop the head. loadInterOrFull
     * always acts on the entry at index 0.
     */
    private ArrayList<Integer> interOrFullList = new ArrayList<Integer>();
    /**
     * Pending reload queue where 1 means main banner, 2 means banner and 3 means express. Success
     * callbacks outside the first load pop the head, and loadBannerOrExpress schedules the entry
     * at index 0.
     */
    private ArrayList<Integer> bannerOrExpressList = new ArrayList<Integer>();

    private void loadRewardAd(){
        if (rewardAdID.equals("")){
            Log.i(TAG, "loadRewardAd:id is null");
            return;
        }
        // Marked before the ad exists, so a showRewardAd arriving during the request returns early
        // after reporting adLoading.
        rewardIsLoading = true;
        // Builds a new ATRewardVideoAd on each call, so a later loadRewardAd replaces the instance
        // that every other reward method dereferences.
        mRewardVideoAd = new ATRewardVideoAd(gameActivity, rewardAdID);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // ecpm stays an empty string when checkAdStatus returns null. Only this success
                // path sends RewardVideoAdLoadedSuccess; failures send RewardVideoAdLoaded alone.
                String ecpm = "";
                if (mRewardVideoAd.checkAdStatus() != null) {
                    ecpm = String.valueOf(mRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm());
                }
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoadedSuccess", ecpm);
                // A non-null mNativeAd means express has already loaded, so the chain step is
                // skipped rather than requesting express a second time.
                if (gameActivity.getIsFirstLoad()){
                    if (mNativeAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadExpressAd();
                    }
                }else{
                    // Measures from the previous success, because loadTime is only written below.
                    // Example: previous success at 10:00:00.000 and this one at 10:00:12.800 give
                    // (12800 / 1000) truncated to 12.
                    int loadT = getTotalTime(loadTime);
                    MainActivity.nativeAndroid.callExternalInterface("RewardLoadedTime", String.valueOf(loadT));
                }
                // Stamped on both first-load and later successes, so the first report after the
                // first load already has a baseline.
                loadTime = System.currentTimeMillis();
                rewardIsLoading = false;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdFailed=" + adError.printStackTrace());
                // Clears any reward earned but not yet reported, so a later close cannot report
                // videoComplete for this failed round.
                isVideoComplete = false;
                MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                // The first-load chain moves on to express even when the reward load fails.
                if (gameActivity.getIsFirstLoad()){
                    if (mNativeAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadExpressAd();
                    }
                }
                // Counted before loadRewardForError reads it. The sixth failure still waits 2000
                // ms; the seventh and later wait 5000 ms.
                rewardErrorCount++;
                loadRewardForError();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdPlayStart");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdPlayFailed=" + adError.printStackTrace());
                isVideoComplete = false;
                // Blocks showRewardAd's own retry while the reload scheduled by loadRewardForError
                // is pending.
                rewardIsLoading = true;
                loadRewardForError();
                // Reports the network placement id of the ad that failed to play.
                MainActivity.nativeAndroid.callExternalInterface("rewardVideoPlayFailed", atAdInfo.getNetworkPlacementId());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // This local shadows the userId field; it is whatever getAdString returns, or an
                // empty string when that call throws.
                String userId = getAdString();
                String ecpm = Double.toString(atAdInfo.getEcpm());
                if (isVideoComplete) {
                    // Network firm id 15 gives the tag "csj", 28 gives "ks" and any other gives
                    // "gdt". The payload is "tag;0;placement;userId;ecpm"; an ecpm of 12.5 appears
                    // as "12.5" via Double.toString.
                    if (atAdInfo.getNetworkFirmId() == 15) {
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "csj;0;"+ atAdInfo.getNetworkPlacementId()+";"+userId + ";" + ecpm);
                    }else if (atAdInfo.getNetworkFirmId() == 28){
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "ks;0;"+ atAdInfo.getNetworkPlacementId()+";"+userId + ";" + ecpm);
                    }else{
                        MainActivity.nativeAndroid.callExternalInterface("videoComplete", "gdt;0;"+ atAdInfo.getNetworkPlacementId()+";"+userId + ";" + ecpm);
                    }
                    isVideoComplete = false;
                } else {
                    // Without onReward having fired, the player gets a toast and the script gets
                    // videoClose instead of a reward report.
                    MainActivity.tToast.showLToast("未完成广告观看条件，不能获得奖励");
                    MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
                }
                // Restarts the one-second window that the showVideo and fullScreenAdShow handlers
                // check.
                gameActivity.updateShowAdTime();
                rewardIsLoading = true;
                // Reloads the same ATRewardVideoAd 600 ms after close, refreshing the extra first
                // so the next request carries new user_custom_data.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        setRewardLocalExtra();//设置服务器奖励额外信息
                        mRewardVideoAd.load();
                    }
                }, 600);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                Log.i(TAG, "loadRewardAd:onRewardedVideoAdPlayClicked");
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                isVideoComplete = true;
            }

        });
        // The extra has to be attached before load(), so the first request carries user_id and
        // user_custom_data when isServer is true.
        setRewardLocalExtra();
        mRewardVideoAd.load();
        MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdRequest", "");
    }

    public void showRewardAd(MainActivity context) {
        // During the first load a missing ad is ignored silently; afterwards the first request is
        // started and this call shows nothing and sends no event.
        if (mRewardVideoAd == null) {
            if (gameActivity.getIsFirstLoad()){
                return;
            }
            //Called when there is no advertising source
            loadRewardAd();
            return;
        }
        if (mRewardVideoAd.isAdReady()) {
            Log.i(TAG, "showRewardAd:show");
            // Showing resets the failure count, so the next failure run starts again at the 2000
            // ms retry delay.
            rewardErrorCount = 0;
            // Type 1 marks a reward impression; every other adShowlogForCq call in this class
            // passes 0.
            adShowlogForCq(rewardAdID, 1);
            mRewardVideoAd.show(context);
        } else {
            Log.i(TAG, "showRewardAd:Not Loaded");
            // Both videoClose and adLoading are sent before the early return below, so the script
            // always hears back when no ad is ready.
            MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
            //播放没有广告的弹窗
            MainActivity.nativeAndroid.callExternalInterface("adLoading", "");
            if (rewardIsLoading){
                return;
            }
            // A reload is only scheduled when the SDK reports a status that is not loading; a null
            // status schedules nothing.
            if (mRewardVideoAd.checkAdStatus() != null && !mRewardVideoAd.checkAdStatus().isLoading()){
                loadRewardForError();
            }
        }
    }

    // 穿山甲服务器验证     设置RewardVideo的激励验证相关参数
    private void setRewardLocalExtra() {
        // Does nothing until loadRewardAd has created the ad. user_custom_data falls back to an
        // empty string when Adelegate.getStringFromTime throws, and with isServer false this call
        // sets no extra at all.
        if (mRewardVideoAd != null) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("user_id", userId);
            String customData = "";
            try {
                customData = Adelegate.getStringFromTime();
            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
                e.getStackTrace();
            }
            extra.put("user_custom_data", customData);
            if (isServer){
                mRewardVideoAd.setLocalExtra(extra);
            }
        }
    }

    private void loadInterAd(){
        // Beyond the chain rule, an empty id also sends InterAdDismiss, so a caller waiting on the
        // interstitial still gets an answer.
        if (interAdID.equals("")){
            Log.i(TAG, "loadInterAd:id is null");
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            return;
        }
        isLoadInter = true;
        // A new ATInterstitial replaces any previous instance, and loadInterOrFull and showInterAd
        // then act on this one.
        mInterstitialAd = new ATInterstitial(gameActivity, interAdID);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if (gameActivity.getIsFirstLoad()){
                    // A non-null mBannerView means the banner link already ran, so
                    // loadMainBannerAd is not repeated.
                    if (mBannerView != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadMainBannerAd();
                    }
                }else{
                    // Outside the first load, a success pops the queue head, which is the type-1
                    // entry this load answered.
                    if (interOrFullList != null && interOrFullList.size() > 0){
                        interOrFullList.remove(0);
                    }
                }
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoadedSuccess", "");
                interLoadIsError = false;
                isLoadInter = false;
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG, "loadInterAd:onInterstitialAdLoadFail=" + adError.printStackTrace());
                // Queued before loadInterOrFull(false), which drops the previous head only when
                // this add leaves more than one entry.
                interOrFullList.add(1);
                // InterAdLoaded is sent on failure as well, followed by InterAdDismiss.
                MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                interLoadIsError = true;
                interLoadErrorTime = System.currentTimeMillis();
                interErrorCount++;
                // The first-load chain continues to the main banner even when the interstitial
                // failed. No retry is loaded here, so a later show may request one.
                if (gameActivity.getIsFirstLoad()){
                    // isLoadInter is cleared on failure only on this first-load path.
                    isLoadInter = false;
                    if (mBannerView != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadMainBannerAd();
                    }
                } else{
                    loadInterOrFull(false);
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("InterAdClick", "");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                // Firm id 15 reports "csj", 28 reports "ks", any other "gdt"; the payload is
                // "tag;placement;ecpm".
                if (entity.getNetworkFirmId() == 15) {
                    MainActivity.nativeAndroid.callExternalInterface("InterAdComplete", "csj;" + entity.getNetworkPlacementId() + ";"+ entity.getEcpm());
                }else if (entity.getNetworkFirmId() == 28){
                    MainActivity.nativeAndroid.callExternalInterface("InterAdComplete", "ks;" + entity.getNetworkPlacementId() + ";"+ entity.getEcpm());
                }else{
                    MainActivity.nativeAndroid.callExternalInterface("InterAdComplete", "gdt;" + entity.getNetworkPlacementId() + ";"+ entity.getEcpm());
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                // A close always queues an interstitial reload. loadInterOrFull(true) keeps the
                // head, so with an empty queue the new entry is loaded at once.
                interOrFullList.add(1);
                loadInterOrFull(true);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i(TAG, "loadInterAd:onInterstitialAdVideoError=" + adError.printStackTrace());
                MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
                // A video error follows the close path but also sets isLoadInter, so showInterAd
                // stays quiet until a new load result clears it.
                isLoadInter = true;
                interOrFullList.add(1);
                loadInterOrFull(true);
            }
        });
        mInterstitialAd.load();
        // InterAdRequest is sent right after load() is called, so the script sees request, then
        // loaded or dismiss.
        MainActivity.nativeAndroid.callExternalInterface("InterAdRequest", "");
    }

    public void showInterAd(MainActivity context){
        if (mInterstitialAd == null) {
            //Called when there is no advertising source
            if (!gameActivity.getIsFirstLoad()){
                loadInterAd();
            }
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            return;
        }
        if (mInterstitialAd.isAdReady()) {
            Log.i(TAG, "showInterAd:show");
            interErrorCount = 0;
            adShowlogForCq(interAdID, 0);
            mInterstitialAd.show(context);
            // Clearing the error flag means the next reload queued for this ad takes the immediate
            // branch of loadInterOrFull.
            interLoadIsError = false;
        } else {
            MainActivity.nativeAndroid.callExternalInterface("InterAdDismiss", "");
            // While a load is in flight no further entry is queued, which keeps one interstitial
            // request at a time.
            if (isLoadInter){
                return;
            }
            // Queueing type 1 with isRemove true reloads at once when the queue was empty;
            // otherwise the existing head is served first.
            if (mInterstitialAd.checkAdStatus() != null && !mInterstitialAd.checkAdStatus().isLoading()){
                isLoadInter = true;
                interOrFullList.add(1);
                loadInterOrFull(true);
            }
        }
    }

    private void loadFullScreenAd(){
        // An empty full-screen id also clears the first-load flag, because nothing later in the
        // chain would do it.
        if (fullScreenAdID.equals("")){
            Log.i(TAG, "loadFullScreenAd:id is null");
            if (gameActivity.getIsFirstLoad()){
                gameActivity.setIsFirstLoad(false);
            }
            return;
        }
        // isFullLoading is cleared here only by a successful load. Failures leave it set, and
        // showFullScreenAd then stops queueing reloads.
        isFullLoading = true;
        mFullScreenAd = new ATInterstitial(gameActivity, fullScreenAdID);
        mFullScreenAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // During the first load this success ends it and the queue is left alone. Later
                // successes pop the head entry this load answered.
                if (gameActivity.getIsFirstLoad()){
                    gameActivity.setIsFirstLoad(false);
                }else{
                    if (interOrFullList != null && interOrFullList.size() > 0){
                        interOrFullList.remove(0);
                    }
                }
                String ecpm = "";
                if (mFullScreenAd.checkAdStatus() != null) {
                    ecpm = String.valueOf(mFullScreenAd.checkAdStatus().getATTopAdInfo().getEcpm());
                }
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoadedSuccess", ecpm);
                fullLoadIsError = false;
                isFullLoading = false;
                // If entries remain after the pop, the one now at the head is loaded.
                if (interOrFullList != null && interOrFullList.size() > 0){
                    loadInterOrFull(true);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.i(TAG, "loadFullScreenAd:onInterstitialAdLoadFail=" + adError.printStackTrace());
                // A failed full-screen load ends the first load too, so the chain finishes either
                // way.
                if (gameActivity.getIsFirstLoad()){
                    gameActivity.setIsFirstLoad(false);
                }
                MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                fullLoadIsError = true;
                fullLoadErrorTime = System.currentTimeMillis();
                fullErrorCount++;
                // Queued then passed to loadInterOrFull(false). Example: the queue is [1] and this
                // adds 2 to give [1, 2]; the pop leaves [2] and a delayed full-screen retry
                // follows.
                interOrFullList.add(2);
                loadInterOrFull(false);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("FullScreenClick", "");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("FullScreenShow", "");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // Firm id 8 gives "gdt", 15 gives "csj" and any other id keeps "ks". This default
                // differs from the reward and interstitial reports, where unknown ids become
                // "gdt".
                String userId = getAdString();
                String platform = "ks";
                if (entity.getNetworkFirmId() == 8) {
                    platform = "gdt";
                }else if (entity.getNetworkFirmId() == 15){
                    platform = "csj";
                }
                // The payload is "platform;placement;userId;ecpm", with userId taken from
                // getAdString.
                MainActivity.nativeAndroid.callExternalInterface("FullScreenClose", platform+";"+ entity.getNetworkPlacementId()+";"+userId + ";" + entity.getEcpm());

                // The close restarts the one-second throttle window, then queues a type-2 reload
                // that is served in queue order.
                gameActivity.updateShowAdTime();
                interOrFullList.add(2);
                loadInterOrFull(true);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.i(TAG, "loadFullScreenAd:onInterstitialAdVideoError=" + adError.printStackTrace());
                // Marks loading before queueing, so a showFullScreenAd arriving meanwhile only
                // reports adLoading.
                isFullLoading = true;
                interOrFullList.add(2);
                loadInterOrFull(true);
            }
        });
        mFullScreenAd.load();
        MainActivity.nativeAndroid.callExternalInterface("FullScreenAdRequest", "");
    }

    public void showFullScreenAd(MainActivity context){
        if (mFullScreenAd == null) {
            //Called when there is no advertising source
            if (!gameActivity.getIsFirstLoad()){
                loadFullScreenAd();
            }
            MainActivity.nativeAndroid.callExternalInterface("adLoading", "");
            return;
        }
        if (mFullScreenAd.isAdReady()) {
            // Showing resets the failure count and clears the error flag, so the next reload for
            // this ad is immediate.
            fullErrorCount = 0;
            adShowlogForCq(fullScreenAdID, 0);
            mFullScreenAd.show(context);
            fullLoadIsError = false;
        } else {
            // During the first load a not-ready ad returns silently, with no adLoading event.
            if (gameActivity.getIsFirstLoad()){
                return;
            }
            //播放没有广告的弹窗
            Log.i(TAG, "showFullScreenAd:Not Loaded");
            MainActivity.nativeAndroid.callExternalInterface("adLoading", "");
            // With a load already in flight, only adLoading is sent and no second entry is queued.
            if (isFullLoading){
                return;
            }
            if (mFullScreenAd.checkAdStatus() != null && !mFullScreenAd.checkAdStatus().isLoading()){
                isFullLoading = true;
                interOrFullList.add(2);
                loadInterOrFull(true);
            }
        }
    }

    private void loadMainBannerAd(){
        // An empty main-banner id skips straight to loadBannerAd during the first load, so the
        // chain is not cut at this link.
        if (mainBannerAdID.equals("")){
            Log.i(TAG, "loadInterAd:id is null");
            if (gameActivity.getIsFirstLoad()){
                loadBannerAd();
            }
            return;
        }
        isMainBannerLoading = true;
        // The view is attached to the banner container at once and hidden after loadAd. At density
        // 3.0, dip2px(40) gives 120 px of height at full screen width.
        mMainBannerView = new ATBannerView(gameActivity);
        gameActivity.getmBannerContainer().addView(mMainBannerView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,dip2px(40)));
        // ATBannerView 各类事件监听回调
        mMainBannerView.setBannerAdListener(new ATBannerListener() {

            @Override
            public void onBannerLoaded() {
                // During the first load success moves the chain to the regular banner and sends no
                // BannerAdLoaded. Afterwards BannerAdLoaded is sent and the queue head is popped.
                if (gameActivity.getIsFirstLoad()){
                    loadBannerAd();
                }else{
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0){
                        bannerOrExpressList.remove(0);
                    }
                }
                isMainBannerLoading = false;
                isMainBannerClose = false;
                // Stamps mainBannerTimeShow on success, feeding the 20-second close-or-hide rule
                // of the hideBannerAd handler when it is called with "1".
                loadMainBannerTime();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerFailed=" + adError.printStackTrace());
                if (gameActivity.getIsFirstLoad()){
                    loadBannerAd();
                }else{
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }
                loadMainBannerTime();
                // loadBannerOrExpress(false) pops the head whenever the queue is non-empty. So if
                // this add left a single entry, that entry is removed at once and no reload is
                // scheduled.
                bannerOrExpressList.add(1);
                isMainBannerLoading = false;
                loadBannerOrExpress(false);
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("mainBannerShowDot", "");
                // The main banner's show event also goes to adShowlogForCq as type 0.
                adShowlogForCq(mainBannerAdID, 0);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("mainBannerAdClick", "");
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // removeAllViews clears the whole banner container, taking the regular banner view
                // out as well.
                gameActivity.getmBannerContainer().removeAllViews();
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerAutoRefreshFail=" + adError.printStackTrace());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }
        });
        // The size hints passed to the SDK match the layout params given when the view was added:
        // full width by 40 dp.
        Map<String, Object> localParams = new HashMap<>();
        int adWidth = gameActivity.getResources().getDisplayMetrics().widthPixels;
        int adHeight = dip2px(40);
        localParams.put("key_width", adWidth);
        localParams.put("key_height", adHeight);
        mMainBannerView.setPlacementId(mainBannerAdID);
        mMainBannerView.setLocalExtra(localParams);
        mMainBannerView.loadAd();
        // Set after loadAd so the banner stays hidden until showMainBannerAd makes it visible.
        mMainBannerView.setVisibility(View.GONE);
    }

    public void showMainBannerAd(MainActivity context){
        // isMainBannerLoading starts true, so this refuses until the first main-banner load result
        // arrives.
        if (isMainBannerLoading || mainBannerAdID.equals("")) {
            //Called when there is no advertising source
            Log.i(TAG, "bannerAd is loading");
            return;
        }
        // Any express view is removed first, so the express slot and this banner are not shown
        // together.
        gameActivity.getmExpressContainer().removeAllViews();
        // A close detaches the view, so it is re-added at the same 40 dp size before being shown.
        if (mMainBannerView.getParent() == null){
            gameActivity.getmBannerContainer().addView(mMainBannerView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,dip2px(40)));
        }
        mMainBannerView.setVisibility(View.VISIBLE);
    }

    public void hideMainBannerAd(MainActivity context){
        Log.i(TAG, "hideBannerAd");
        if (mainBannerAdID.equals("") || mMainBannerView == null) {
            //Called when there is no advertising source
            return;
        }
        // Only an attached view is hidden; a detached one is left alone.
        if (mMainBannerView.getParent() != null){
            mMainBannerView.setVisibility(View.GONE);
        }
    }

    public void closeMainBannerAd(MainActivity context){
        Log.i(TAG, "closeBannerAd");
        // Unlike the other close methods, this one replaces gameActivity with the passed context
        // before using it.
        gameActivity = context;
        if (mainBannerAdID.equals("")) {
            //Called when there is no advertising source
            return;
        }
        // The view is detached even when no reload follows, so a later showMainBannerAd
        // re-attaches it.
        gameActivity.getmBannerContainer().removeView(mMainBannerView);
        if (isMainBannerLoading || isMainBannerClose){
            return;
        }
        // The flag keeps further closes from queueing more type-1 entries until a successful load
        // clears it. With isRemove true the head is scheduled with no delay.
        isMainBannerClose = true;
        bannerOrExpressList.add(1);
        loadBannerOrExpress(true);
    }

    private void loadBannerAd(){
        if (bannerAdID.equals("")){
            Log.i(TAG, "loadInterAd:id is null");
            return;
        }
        isBannerLoading = true;
        // Built like the main banner, but at 110 dp; at density 2.0 that is 220 px of height.
        mBannerView = new ATBannerView(gameActivity);
        gameActivity.getmBannerContainer().addView(mBannerView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,dip2px(110)));
        // ATBannerView 各类事件监听回调
        mBannerView.setBannerAdListener(new ATBannerListener() {

            @Override
            public void onBannerLoaded() {
                isBannerClose = false;
                isBannerLoading = false;
                if (gameActivity.getIsFirstLoad()){
                    // A non-null mFullScreenAd means the last chain link has already started, so
                    // it is not requested again.
                    if (mFullScreenAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadFullScreenAd();
                    }
                }else{
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoadedSuccess", "");
                    // Outside the first load a success pops the queue head, the type-2 entry that
                    // triggered this reload.
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0){
                        bannerOrExpressList.remove(0);
                    }
                }
                loadBannerTime();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerFailed=" + adError.printStackTrace());
                isBannerLoading = false;
                if (gameActivity.getIsFirstLoad()){
                    if (mFullScreenAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadFullScreenAd();
                    }
                }else{
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }
                loadBannerTime();
                // The same single-entry rule as the main banner applies: if the queue was empty,
                // this type-2 entry is popped at once and nothing is rescheduled.
                bannerOrExpressList.add(2);
                loadBannerOrExpress(false);
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                // Firm id 8 gives "gdt", 15 gives "csj", others "ks". The payload is
                // "platform;placement;ecpm;bannerType".
                String platform = "ks";
                if (entity.getNetworkFirmId() == 8) {
                    platform = "gdt";
                }else if (entity.getNetworkFirmId() == 15){
                    platform = "csj";
                }
                MainActivity.nativeAndroid.callExternalInterface("bannerAdShow", platform+";"+ entity.getNetworkPlacementId()+";"+entity.getEcpm()+";"+bannerType);
                adShowlogForCq(bannerAdID, 0);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                MainActivity.nativeAndroid.callExternalInterface("bannerAdClick", "");
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                gameActivity.getmBannerContainer().removeAllViews();
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.i(TAG, "loadBannerAd:onBannerAutoRefreshFail=" + adError.printStackTrace());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }
        });
        Map<String, Object> localParams = new HashMap<>();
        int adWidth = gameActivity.getResources().getDisplayMetrics().widthPixels;
        int adHeight = dip2px(110);
        localParams.put("key_width", adWidth);
        localParams.put("key_height", adHeight);
        mBannerView.setPlacementId(bannerAdID);
        mBannerView.setLocalExtra(localParams);
        mBannerView.loadAd();
        mBannerView.setVisibility(View.GONE);
        // BannerAdRequest is sent only for the regular banner; loadMainBannerAd sends no request
        // event.
        MainActivity.nativeAndroid.callExternalInterface("BannerAdRequest", "");
    }

    public void showBannerAd(MainActivity context, String data){
        // "x;y" sets bannerType to "y" and "abc" sets it to "abc"; "a;b;c" gives "b". Null or
        // empty data keeps the previous bannerType.
        if (data != null && !data.equals("")){
            String[] ss = data.split(";");
            if (ss.length > 1){
                bannerType = ss[1];
            }else{
                bannerType = data;
            }
        }
        // bannerType is stored even when this call then refuses to show, so the next bannerAdShow
        // report carries it.
        if (isBannerLoading || mBannerView == null) {
            //Called when there is no advertising source
            Log.i(TAG, "bannerAd is loading");
            return;
        }
        gameActivity.getmExpressContainer().removeAllViews();
        if (mBannerView.getParent() == null){
            gameActivity.getmBannerContainer().addView(mBannerView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,dip2px(110)));
        }
        mBannerView.setVisibility(View.VISIBLE);
    }

    public void hideBannerAd(MainActivity context){
        Log.i(TAG, "hideBannerAd");
        if (mBannerView == null) {
            //Called when there is no advertising source
            return;
        }
        if (mBannerView.getParent() != null){
            mBannerView.setVisibility(View.GONE);
        }
    }

    public void closeBannerAd(MainActivity context){
        Log.i(TAG, "closeBannerAd");
        // The banner is detached unconditionally, even during the first load.
        gameActivity.getmBannerContainer().removeView(mBannerView);
        //刷新
        if (isBannerLoading || gameActivity.getIsFirstLoad() || isBannerClose) {
            return;
        }
        isBannerClose = true;
        bannerOrExpressList.add(2);
        loadBannerOrExpress(true);
    }

    private void loadExpressAd(){
        // An empty express id stops here, and since express is the second chain link, the later
        // links are not started from this path.
        if (expressAdID.equals("")){
            Log.i(TAG, "loadExpressAd:id is null");
            return;
        }
        isLoadExpress = true;
        // A fresh ATNative replaces atNative on every call, including reloads from
        // loadBannerOrExpress. loadExpressView reads from whichever instance loaded last.
        atNative = new ATNative(gameActivity, expressAdID, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                if (gameActivity.getIsFirstLoad()){
                    // A non-null mInterstitialAd means the interstitial link already ran, so it is
                    // not started twice.
                    if (mInterstitialAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadInterAd();
                    }
                }else {
                    if (bannerOrExpressList != null && bannerOrExpressList.size() > 0) {
                        bannerOrExpressList.remove(0);
                    }
                }
                isLoadExpress = false;
                isExpressClose = false;
                // Rendering runs before the loaded events go out, so by the time the script hears
                // ExpressAdLoaded the view already exists for showExpressAd.
                loadExpressView();
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoadedSuccess", "");
                loadExpressTime();
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(TAG, "loadExpressAd:onNativeAdLoadFail=" + adError.printStackTrace());
                // The chain moves on to the interstitial even when express fails to load.
                if (gameActivity.getIsFirstLoad()){
                    Log.i(TAG, "first loadInterAd");
                    if (mInterstitialAd != null){
                        Log.d(TAG, "no first Load");
                    }else {
                        loadInterAd();
                    }
                }
                MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                isLoadExpress = false;
                loadExpressTime();
                // As with banners, a failure into an empty queue is popped at once and no express
                // reload is scheduled.
                bannerOrExpressList.add(3);
                loadBannerOrExpress(false);
            }
        });
        // Each dip2px call rounds on its own. At density 2.0 the height is 600 - 2 * 20 = 560 px.
        int adMargin = dip2px(10);
        int adWidth = gameActivity.getResources().getDisplayMetrics().widthPixels;
        int adHeight = dip2px(300)-2*adMargin;
        Map<String, Object> map = new HashMap<>();
        map.put("key_width", adWidth);
        map.put("key_height", adHeight);
        atNative.setLocalExtra(map);
        atNative.makeAdRequest();
        MainActivity.nativeAndroid.callExternalInterface("ExpressAdRequest", "");
    }

    private void loadExpressView(){
        // A null ad from the SDK leaves the current view and mNativeAd untouched.
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null) {
            // A new container view is created before the previous ad is destroyed;
            // anyThinkNativeAdView always points at the newest one.
            anyThinkNativeAdView = new ATNativeAdView(gameActivity);
            if (mNativeAd != null){
                // The previous NativeAd is destroyed before the new one is stored, so only one
                // loaded native ad is held at a time.
                mNativeAd.destory();
                mNativeAd = null;
            }
            mNativeAd = nativeAd;
            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    // Firm id 8 gives "gdt", 15 gives "csj", others "ks". The payload is
                    // "platform;placement;ecpm;expressType".
                    String platform = "ks";
                    if (entity.getNetworkFirmId() == 8) {
                        platform = "gdt";
                    }else if (entity.getNetworkFirmId() == 15){
                        platform = "csj";
                    }
                    MainActivity.nativeAndroid.callExternalInterface("expressAdShow", platform+";"+ entity.getNetworkPlacementId()+";"+ entity.getEcpm()+";"+expressType);
                }
                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    MainActivity.nativeAndroid.callExternalInterface("expressClicked", "");
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "loadExpressView:onAdVideoProgress=" + progress);
                }
            });
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    // The dislike button only detaches the view and leaves isShowExpress and the
                    // queue unchanged. A later showExpressAd can re-attach the same view.
                    if (view.getParent() != null) {
                        ViewGroup adContainer = (ViewGroup) view.getParent();
                        adContainer.removeView(view);
                    }
                }
            });

            ExpressRender anythinkRender = new ExpressRender(gameActivity);
            // A render exception is logged and the method still goes on to prepare and attach the
            // view.
            try {
                nativeAd.renderAdView(anyThinkNativeAdView, anythinkRender);
            } catch (Exception e) {
                Log.e(TAG, "loadExpressView:error=" + e.getMessage());
                e.printStackTrace();
            }

            int adMargin = dip2px(10);
            int adHeight = dip2px(300)-2*adMargin;
            // prepare registers the click view supplied by the ExpressRender instance that
            // rendered the ad.
            mNativeAd.prepare(anyThinkNativeAdView, anythinkRender.getClickView(), null);
            gameActivity.getmExpressContainer().addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,adHeight));
            // Uses the last show or hide request from the script, so an ad that arrives after
            // expressAdShow appears without a second call.
            if (isShowExpress){
                anyThinkNativeAdView.setVisibility(View.VISIBLE);
            }else{
                anyThinkNativeAdView.setVisibility(View.GONE);
            }
        }
    }

    public void showExpressAd(String data){
        if (data != null && !data.equals("")){
            expressType = data;
        }
        // With no rendered view yet, isShowExpress is left as it was, so an ad that arrives later
        // keeps its previous visibility choice.
        if (anyThinkNativeAdView == null) {
            //Called when there is no advertising source
            Log.i(TAG, "showExpressAd:anyThinkNativeAdView is null");
            return;
        }
        // Set before the loading check, so a reload in flight will show its view as soon as
        // loadExpressView attaches it.
        isShowExpress = true;
        if (isLoadExpress){
            return;
        }
        // A hide or close removes the view from its container, so it is re-added at the 300 dp
        // minus margins height before becoming visible.
        if (anyThinkNativeAdView.getParent() == null){
            int adMargin = dip2px(10);
            int adHeight = dip2px(300)-2*adMargin;
            gameActivity.getmExpressContainer().addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(gameActivity.getResources().getDisplayMetrics().widthPixels,adHeight));
        }
        anyThinkNativeAdView.setVisibility(View.VISIBLE);
    }

    public void hideExpressAd(){
        Log.i(TAG, "hideExpressAd");
        isShowExpress = false;
        // Removing all views detaches the native view; showExpressAd re-adds it later.
        gameActivity.getmExpressContainer().removeAllViews();
    }

    public void closeExpressAd(MainActivity context){
        isShowExpress = false;
        Log.i(TAG, "closeExpressAd");
        gameActivity.getmExpressContainer().removeAllViews();
        // No reload is queued while an express load runs or after a close not yet answered by a
        // successful load.
        if (isLoadExpress || isExpressClose){
            return;
        }
        isExpressClose = true;
        bannerOrExpressList.add(3);
        // Queued with isRemove true, so with an empty queue loadExpressAd runs with no delay and
        // builds a new ATNative.
        loadBannerOrExpress(true);
    }

    public int dip2px(float dpValue) {
        float scale = gameActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void adDestroy(){
        // Only the regular banner and the native ad are released here; the main banner, reward,
        // interstitial and full-screen objects are left as they are.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mNativeAd != null){
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    private int getTotalTime(long imgLoadTime) {
        // Returns whole seconds since the given millisecond stamp, truncated: 12,800 ms elapsed
        // gives 12.
        return (int) ((System.currentTimeMillis() - imgLoadTime)/1000);
    }

    public void initEgretForTopon() {
        //播放前调用，加载激励视频
        MainActivity.nativeAndroid.setExternalInterface("loadRewardVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                // An empty argument gets RewardVideoAdLoaded right away, so the script is not left
                // waiting for a load that never starts.
                if (str == null || str.equals("")){
                    Log.e(TAG, "videoId is null");
                    MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                }else {
                    // 格式: 用户ID;广告位ID
                    String[] ss = str.split(";");
                    if (ss.length <= 1){
                        MainActivity.nativeAndroid.callExternalInterface("RewardVideoAdLoaded", "");
                        return;
                    }
                    userId = ss[0];
                    gameActivity.setGameUserId(userId);
                    setRewardAdID(ss[1]);
                    topOnLoadReward();
                }
            }
        });

        //点击后在这里播放激励视频
        MainActivity.nativeAndroid.setExternalInterface("showVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                // The show time is updated before the check, so steady taps under a second apart
                // keep failing. Example: last at t, tap at t+500 is rejected and restamps, tap at
                // t+1300 is 800 ms later and also rejected.
                int showAdTime = (int) (System.currentTimeMillis() - MainActivity.getInstance().getShowAdTime());
                gameActivity.updateShowAdTime();
                if (showAdTime < 1000) {
                    Log.i(TAG, "showRewardVideo: touch frequently");
                    MainActivity.nativeAndroid.callExternalInterface("videoClose", "");
                    MainActivity.nativeAndroid.callExternalInterface("adTouchOften", "");
                    return;
                }
                showRewardAd(gameActivity);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("createInterstitialAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                //首次加载时不加载广告，直接通知javascript继续执行游戏
                if (str == null || str.equals("")){
                    Log.e(TAG, "createInterstitialAd id is null");
                    // An empty id is answered with InterAdLoaded as well, so the script continues
                    // either way.
                    MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                }else {
                    interAdID = str;
                    if (gameActivity.getIsFirstLoad()){
                        MainActivity.nativeAndroid.callExternalInterface("InterAdLoaded", "");
                    }else{
                        topOnLoadInter();
                    }
                }
            }
        });

        //播放插屏广告
        MainActivity.nativeAndroid.setExternalInterface("interAdStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.i(TAG, "showInterAd:new");
                showInterAd(gameActivity);
            }
        });

        //初始化banner，adcode以var str传参传入
        MainActivity.nativeAndroid.setExternalInterface("createBannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                if (str == null || str.equals("")){
                    Log.e(TAG, "createBannerAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                }else {
                    // "main;banner" sets both ids, as in sendADIDToNative.
                    String[] ss = str.split(";");
                    if (ss.length > 1){
                        setMainBannerAdID(ss[0]);
                        setBannerAdID(ss[1]);
                    }else {
                        setBannerAdID(str);
                    }
                    // During the first load only the ids are stored and BannerAdLoaded is sent;
                    // the chain loads the banners later.
                    if (MainActivity.getInstance().getIsFirstLoad()){
                        MainActivity.nativeAndroid.callExternalInterface("BannerAdLoaded", "");
                    }else {
                        topOnLoadBanner();
                    }
                }

            }
        });

        //"1"显示主banner，否则显示普通banner
        MainActivity.nativeAndroid.setExternalInterface("bannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                // Any other argument, null included, goes to showBannerAd, where it may set
                // bannerType.
                if (str != null && !str.equals("")){
                    if (str.equals("1")){
                        showMainBannerAd(gameActivity);
                        return;
                    }
                }
                Log.i(TAG, "showBannerAd:new");
                showBannerAd(gameActivity, str);
            }
        });

        //展示超过20秒的banner关闭并重新加载，否则仅隐藏
        MainActivity.nativeAndroid.setExternalInterface("hideBannerAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                long startShowBanner = System.currentTimeMillis();
                // The int cast applies to the millisecond difference before the division by 1000.
                // "> 20" needs 21 whole seconds: 20,900 ms gives 20 and only hides.
                int showBannerTime = (int) (startShowBanner - bannerTimeShow)/1000;
                int showMainBannerTime = (int) (startShowBanner - mainBannerTimeShow)/1000;
                Log.i(TAG, "hideBannerAd:new");
                // Empty and non-"1" arguments both act on the regular banner; only "1" selects the
                // main banner.
                if (str == null || str.equals("")){
                    if (showBannerTime > 20){
                        closeBannerAd(gameActivity);
                    }else{
                        hideBannerAd(gameActivity);
                    }
                }else{
                    if (str.equals("1")){
                        if (showMainBannerTime > 20){
                            closeMainBannerAd(MainActivity.getInstance());
                        }else{
                            hideMainBannerAd(gameActivity);
                        }
                    }else{
                        if (showBannerTime > 20){
                            closeBannerAd(gameActivity);
                        }else{
                            hideBannerAd(gameActivity);
                        }
                    }
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("fullScreenAdLoad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                if (str == null || str.equals("")){
                    Log.e(TAG, "FullScreenAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                }else {
                    // Only stores the id and reports FullScreenAdLoaded; no load starts here,
                    // leaving that to the first-load chain, showFullScreenAd or
                    // topOnLoadFullScreen.
                    fullScreenAdID = str;
                    MainActivity.nativeAndroid.callExternalInterface("FullScreenAdLoaded", "");
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("fullScreenAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                int showAdTime = (int) (System.currentTimeMillis() - MainActivity.getInstance().getShowAdTime());
                gameActivity.updateShowAdTime();
                // Same one-second throttle as showVideo, but a rejected tap sends no event to the
                // script.
                if (showAdTime < 1000) {
                    Log.i(TAG, "showFullScreenAd: touch frequently");
                    return;
                }
                showFullScreenAd(gameActivity);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressAdLoad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                if (str == null || str.equals("")){
                    Log.e(TAG, "ExpressAd id is null");
                    MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                }else {
                    expressAdID = str;
                    // During the first load only the id is stored and ExpressAdLoaded is sent; the
                    // chain requests express after the reward.
                    if (gameActivity.getIsFirstLoad()){
                        MainActivity.nativeAndroid.callExternalInterface("ExpressAdLoaded", "");
                    }else{
                        topOnLoadExpress();
                    }
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.i(TAG, "showExpressAd:new");
                showExpressAd(str);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressAdHide", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                long startShowExpress = System.currentTimeMillis();
                // Measured from the last express load result, not from when the ad was shown, with
                // the same 21-second threshold as banners.
                int showExpressTime = (int) (startShowExpress - expressTimeShow)/1000;
                Log.i(TAG, "expressAdHide:new");
                if (showExpressTime > 20){
                    closeExpressAd(gameActivity);
                }else {
                    hideExpressAd();
                }
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("adCallMode", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                if (str != null && !str.equals("")) {
                    adLoadType = str;
                    Log.i("devtag", "videoType="+adLoadType);
                }
            }
        });
        MainActivity.nativeAndroid.setExternalInterface("adStartCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("rewardIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("interIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("bannerIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("fullscreenIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("expressIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("splashIdStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("sendADIDToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                Log.i(TAG, "adid list = "+str);
                // 格式: express|banner|inter|reward|splash|fullScreen
                String[] ss = str.split("\\|", -1);
                expressAdID = ss[0];
                bannerAdID = ss[1];
                interAdID = ss[2];

                rewardAdID = ss[3];
                String splashADID = ss[4];
                gameActivity.setSplashAdID(splashADID);

                fullScreenAdID = ss[5];
                // "m;b" in the banner field sets the main-banner id to "m" and the banner id to
                // "b"; without ';' the whole field becomes the banner id.
                String[] bnList = bannerAdID.split(";");
                if (bnList.length > 1){
                    setMainBannerAdID(bnList[0]);
                    setBannerAdID(bnList[1]);
                }else{
                    setBannerAdID(bannerAdID);
                }
                gameActivity.updateSplashAdID(splashADID);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("isServerAd_add", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String str) {
                // Null or empty input leaves isServer as it was.
                if (str != null && !str.equals("")){
                    if (str.equals("1")){
                        isServer = false;
                    }else {
                        isServer = true;
                    }
                }
            }
        });
    }
    public void setRewardAdID(String rewardAdID) {
        this.rewardAdID = rewardAdID;
    }

    public void setBannerAdID(String bannerAdID) {
        this.bannerAdID = bannerAdID;
    }

    public void setMainBannerAdID(String mainBannerAdID) {
        this.mainBannerAdID = mainBannerAdID;
    }

    public void setGameActivity(MainActivity context) {
        // Stores the activity that load methods, dip2px and the first-load flag checks all go
        // through.
        this.gameActivity = context;
    }

    public void topOnLoadReward(){
        loadRewardAd();
    }

    public void topOnLoadInter(){
        loadInterAd();
    }

    /**
     * Starts the main banner. The regular banner follows only while the first-load flag is set;
     * otherwise it loads when its own show or close path asks.
     */
    public void topOnLoadBanner(){
        loadMainBannerAd();
    }

    public void topOnLoadExpress(){
        loadExpressAd();
    }

    public void topOnLoadFullScreen(){
        loadFullScreenAd();
    }

    private void adShowlogForCq(String placementID, int adType){
        // Forwards the impression only when the application's packageChannel equals 2; other
        // channels log nothing.
        if (AFApplication.getInstance().packageChannel == 2){
            MainActivity.getInstance().adShowlogForCq(placementID, adType);
        }
    }

    /**
     * These stamps feed the 20-second close-or-hide rule of the hide handlers and are written on
     * load results, not when the ad becomes visible.
     */
    private void loadExpressTime(){
        expressTimeShow = System.currentTimeMillis();
    }

    private void loadBannerTime(){
        bannerTimeShow = System.currentTimeMillis();
    }

    private void loadMainBannerTime(){
        mainBannerTimeShow = System.currentTimeMillis();
    }

    private void loadRewardForError(){
        // Reuses the existing mRewardVideoAd, so the listener attached in loadRewardAd keeps
        // receiving the retry's results.
        testLog("loadRewardForError:begin");
        //失败超过五次后延迟五秒重试，否则两秒
        Handler loadHandler = new Handler();
        long delay = 2000;
        if (rewardErrorCount > 5){
            delay = 5000;
        }
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRewardLocalExtra();//设置服务器奖励额外信息
                mRewardVideoAd.load();
            }
        }, delay);
    }

    /**
     * With isRemove false the head entry is popped before the next one is read; failure callbacks
     * use this to drop the request that just failed. If the queue was empty before the failure
     * added its entry, nothing is popped and that entry is the retry.
     */
    private void loadInterOrFull(boolean isRemove){
        testLog("loadInterOrFullForError:begin");
        // Example: the queue is [1], an interstitial fails and adds 1 to give [1, 1]. The pop
        // leaves [1], so exactly one interstitial retry follows.
        if (!isRemove && interOrFullList != null && interOrFullList.size() > 1){
            interOrFullList.remove(0);
        }
        if (interOrFullList != null && interOrFullList.size() > 0){
            testLog("loadInterOrFullForError:interOrFullList="+interOrFullList);
            int interOrFullType = interOrFullList.get(0);
            // Both branches wait 5000 ms by default; only the error path lowers this to 2000 ms.
            long delay = 5000;
            //FullScreen:2
            if (interOrFullType > 1){
                testLog("showFullScreenAd:fullLoadIsError="+fullLoadIsError);
                if (fullLoadIsError){
                    Handler loadHandler = new Handler();
                    // Example: fullErrorCount 3 gives 2000 ms, 6 gives 5000 ms.
                    if (fullErrorCount <= 5){
                        delay = 2000;
                    }
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null status rebuilds the ad through loadFullScreenAd with a new
                            // listener; otherwise load() is only called when the SDK is not
                            // already loading.
                            if (mFullScreenAd.checkAdStatus() != null){
                                if (mFullScreenAd.checkAdStatus().isLoading()){
                                    testLog("loadFullScreenAd:fullAd is loading or show");
                                }else {
                                    mFullScreenAd.load();
                                }
                            }else{
                                loadFullScreenAd();
                            }
                        }
                    }, delay);
                }else {
                    // Without a recorded error the reload is immediate and follows the same
                    // rebuild-or-reload rule.
                    if (mFullScreenAd.checkAdStatus() != null){
                        if (mFullScreenAd.checkAdStatus().isLoading()){
                            testLog("loadFullScreenAd:fullAd is loading or show");
                        }else {
                            mFullScreenAd.load();
                        }
                    }else {
                        loadFullScreenAd();
                    }
                }
            } else{
                testLog("loadInterOrFull:Not Loaded; interLoadIsError="+interLoadIsError);
                // Same delay rule as full screen, driven by interErrorCount: 2000 ms up to five
                // errors, 5000 ms after.
                if (interLoadIsError){
                    if (interErrorCount <= 5){
                        delay = 2000;
                    }
                    testLog("loadInterAd:delay="+delay);
                    Handler loadHandler = new Handler();
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the full-screen branch, a null status here still calls load()
                            // on the existing object instead of rebuilding it.
                            if (mInterstitialAd.checkAdStatus() != null) {
                                testLog("showInterAd:checkAdStatus isLoading=" + mInterstitialAd.checkAdStatus().isLoading());
                                if (mInterstitialAd.checkAdStatus().isLoading()) {
                                    testLog("loadInterAd:interAd is loading or show");
                                }else {
                                    mInterstitialAd.load();
                                }
                            }else {
                                mInterstitialAd.load();
                            }
                        }
                    }, delay);
                }else {
                    testLog("loadInterOrFull:checkAdStatus");
                    // Without a recorded error a null status rebuilds via loadInterAd, while an ad
                    // that is already loading is left alone.
                    if (mInterstitialAd.checkAdStatus() != null) {
                        testLog("loadInterOrFull:checkAdStatus isLoading=" + mInterstitialAd.checkAdStatus().isLoading());
                        if (!mInterstitialAd.checkAdStatus().isLoading()){
                            mInterstitialAd.load();
                        }
                    }else {
                        testLog("loadInterOrFull:checkAdStatus is null");
                        loadInterAd();
                    }
                }
            }
        }
    }

    private void loadBannerOrExpress(boolean isRemove){
        testLog("loadBannerOrExpress:begin");
        // Unlike loadInterOrFull, the pop also happens at size 1. A failure arriving at an empty
        // queue therefore ends up with nothing to schedule.
        if (!isRemove && bannerOrExpressList != null && bannerOrExpressList.size() > 0){
            bannerOrExpressList.remove(0);
        }
        if (bannerOrExpressList != null && bannerOrExpressList.size() > 0){
            testLog("loadBannerOrExpress:bannerOrExpressList="+bannerOrExpressList);
            Handler loadHandler = new Handler();
            // Failures (isRemove false) wait 3000 ms before reloading; closes (isRemove true)
            // reload with no delay.
            long delay = 3000;
            if (isRemove){
                delay = 0;
            }
            int bannerOrExpressType = bannerOrExpressList.get(0);
            // Only the head entry is scheduled; later entries wait for a success callback to pop
            // the head and for another close or failure to call here.
            switch (bannerOrExpressType){
                case 1:
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The loading flag is raised when the Runnable fires, not when it is
                            // posted, so show calls in between still see the old state.
                            isMainBannerLoading = true;
                            mMainBannerView.loadAd();
                        }
                    }, delay);
                    break;
                case 2:
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBannerLoading = true;
                            // Reuses the existing regular banner view; its listener from
                            // loadBannerAd handles the result.
                            mBannerView.loadAd();
                        }
                    }, delay);
                    break;
                case 3:
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Express reloads go through loadExpressAd, which builds a new
                            // ATNative rather than reusing the old one.
                            loadExpressAd();
                        }
                    }, delay);
                    break;

            }
        }
    }

    private void updateLoadRewardTime(){
        loadRewardTime = System.currentTimeMillis();
    }

    private void testLog(String str){
    }

    private String getAdString(){
        // Returns Adelegate.getStringFromJni(), or an empty string when it throws; the reward and
        // full-screen close reports place it in their userId field.
        String imei = "";
        try {
            imei = Adelegate.getStringFromJni();
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
            e.getStackTrace();
        }
        return imei;
    }
}
