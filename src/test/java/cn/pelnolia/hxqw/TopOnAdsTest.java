/*
 * Drives MainActivity's TopOn ad flows through game calls and checks three things: the messages
 * sent back, the load order logged under the anythink tag, and the banner and express containers.
 * The static ATStandIn sets noFill and playFails choose which placement ids fail to load or to
 * play, and networkFirmId chooses the network reported. Tests flip these around idleFor to time
 * retries. Private time stamps on the activity and its TopOnCollection are moved into the past by
 * reflection, so throttles and the 20 s show windows pass without waiting.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATStandIn;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TopOnAdsTest extends GameHarness {
    /**
     * Looks only at fields declared on the runtime class itself, not inherited ones.
     */
    private static Field fld(Object o, String n) throws Exception {
        Field f = o.getClass().getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    private TopOnCollection top() throws Exception {
        return (TopOnCollection) fld(activity, "topOnCollection").get(activity);
    }

    /** Sets a time stamp field ms in the past. */
    private void back(Object o, String n, long ms) throws Exception {
        // Subtracts ms from the current wall-clock milliseconds, which the fields hold.
        fld(o, n).set(o, System.currentTimeMillis() - ms);
    }

    private void unthrottle() throws Exception {
        // Five seconds back clears the show throttle; a show right after another is answered with
        // adTouchOften instead.
        back(activity, "showAdTime", 5000);
    }

    private int n(String name) {
        return sentTo(name).size();
    }

    private String lbl(String name) {
        // The network label is the first semicolon field of the last payload; throws when nothing
        // was sent under that name.
        return last(name).split(";")[0];
    }

    /** Placement ids of the ad loads so far, in order. */
    private String loads() {
        // Keeps load, loadAd and makeAdRequest lines and takes the text after the first equals
        // sign as the placement id.
        return ShadowLog.getLogsForTag("anythink").stream().map(l -> l.msg)
                .filter(m -> m.matches("\\w+\\.(load|loadAd|makeAdRequest) .*"))
                .map(m -> m.substring(m.indexOf('=') + 1)).collect(Collectors.joining(","));
    }

    @Test
    public void rewardVideoShowsThrottlesAndRetries() throws Exception {
        // The payload is the user id and the placement id split on a semicolon; the loaded report
        // carries the price 12.5.
        play("loadRewardVideo", "u1;R1");
        assertEquals("12.5", last("RewardVideoAdLoadedSuccess"));
        unthrottle();
        play("showVideo", "");
        String c = last("videoComplete");
        assertTrue(c, c.startsWith("csj;0;R1;") && c.endsWith(";12.5"));
        // A show inside the throttle window sends one adTouchOften plus a videoClose, with no
        // second show.
        play("showVideo", "");
        assertEquals(1, n("adTouchOften"));
        assertEquals(1, n("videoClose"));
        unthrottle();
        play("showVideo", "");
        assertEquals(2, n("videoClose"));
        assertEquals(1, n("adLoading"));
        // The reload posted after the show fails while R1 has no fill. Once the set is cleared,
        // the retry lands between 1900 and 2100 ms later.
        ATStandIn.noFill.add("R1");
        idleFor(600);
        assertEquals(2, n("RewardVideoAdLoaded"));
        ATStandIn.noFill.clear();
        idleFor(1900);
        assertEquals(1, n("RewardVideoAdLoadedSuccess"));
        idleFor(200);
        assertEquals(2, n("RewardVideoAdLoadedSuccess"));
    }

    @Test
    public void rewardParsingAndLongRetryAfterFiveFailures() {
        // A payload that is empty or has no semicolon is answered with RewardVideoAdLoaded and
        // never requests.
        play("loadRewardVideo", "");
        play("loadRewardVideo", "R1");
        assertEquals(2, n("RewardVideoAdLoaded"));
        assertEquals(0, n("RewardVideoAdRequest"));
        ATStandIn.noFill.add("R1");
        play("loadRewardVideo", "u;R1");
        // Ten seconds covers the failed load plus five retries 2 s apart; with the two rejected
        // payloads that makes eight RewardVideoAdLoaded.
        for (int i = 0; i < 5; i++) idleFor(2000);
        assertEquals(8, n("RewardVideoAdLoaded"));
        ATStandIn.noFill.clear();
        // After five retries the delay grows, so no success by 4800 ms, but the next load succeeds
        // within 300 ms more.
        idleFor(4800);
        assertNull(last("RewardVideoAdLoadedSuccess"));
        idleFor(300);
        assertEquals("12.5", last("RewardVideoAdLoadedSuccess"));
    }

    @Test
    public void interstitialShowsAndReloadsAfterClose() {
        // While the first-load flag is set, a direct interstitial load is answered without a
        // request, as is an empty id later.
        play("createInterstitialAd", "I0");
        assertEquals(1, n("InterAdLoaded"));
        assertEquals(0, n("InterAdRequest"));
        activity.setIsFirstLoad(false);
        play("createInterstitialAd", "");
        assertEquals(2, n("InterAdLoaded"));
        play("createInterstitialAd", "I1");
        // The show reports label, placement and price, then dismisses and reloads, giving the
        // second InterAdLoadedSuccess.
        play("interAdStart", "");
        assertEquals("csj;I1;12.5", last("InterAdComplete"));
        assertEquals(1, n("InterAdDismiss"));
        assertEquals(2, n("InterAdLoadedSuccess"));
    }

    @Test
    public void interstitialQueuedReloadFailureRetriesAfter2s() {
        activity.setIsFirstLoad(false);
        play("createInterstitialAd", "I1");
        ATStandIn.noFill.add("I1");
        play("interAdStart", "");
        assertEquals(2, n("InterAdDismiss"));
        ATStandIn.noFill.clear();
        // The failed reload retries about 2 s later: none by 1900 ms, success by 2100 ms.
        idleFor(1900);
        assertEquals(1, n("InterAdLoadedSuccess"));
        idleFor(200);
        assertEquals(2, n("InterAdLoadedSuccess"));
    }

    @Test
    public void unqueuedLoadFailuresRetry() throws Exception {
        activity.setIsFirstLoad(false);
        // Loads that fail outside a show also retry after about 2 s.
        ATStandIn.noFill.add("I1");
        play("createInterstitialAd", "I1");
        ATStandIn.noFill.clear();
        idleFor(2100);
        assertEquals(1, n("InterAdLoadedSuccess"));
        ATStandIn.noFill.add("F1");
        play("fullScreenAdLoad", "F1");
        unthrottle();
        play("fullScreenAdShow", "");
        ATStandIn.noFill.clear();
        idleFor(2100);
        assertEquals("12.5", last("FullScreenAdLoadedSuccess"));
    }

    @Test
    public void interFailedInFirstLoadReloadsOnShow() {
        // Ids are express, then main banner and banner joined by a semicolon, then interstitial,
        // reward, S and full-screen, separated by bars.
        play("sendADIDToNative", "E|M;B|I|R|S|");
        ATStandIn.noFill.add("I");
        play("loadRewardVideo", "u;R");
        assertFalse(activity.getIsFirstLoad());
        ATStandIn.noFill.clear();
        play("interAdStart", "");
        idleFor(2100);
        play("interAdStart", "");
        assertEquals(1, n("InterAdComplete"));
    }

    @Test
    public void fullScreenLoadsShowsAndThrottlesSilently() throws Exception {
        activity.setIsFirstLoad(false);
        play("fullScreenAdLoad", "");
        play("fullScreenAdLoad", "F1");
        assertEquals(2, n("FullScreenAdLoaded"));
        assertEquals(0, n("FullScreenAdRequest"));
        unthrottle();
        // The first show finds the ad still loading and answers adLoading.
        play("fullScreenAdShow", "");
        assertEquals(1, n("adLoading"));
        assertEquals("12.5", last("FullScreenAdLoadedSuccess"));
        unthrottle();
        play("fullScreenAdShow", "");
        assertEquals(1, n("FullScreenShow"));
        String c = last("FullScreenClose");
        assertTrue(c, c.startsWith("csj;F1;") && c.endsWith(";12.5"));
        assertEquals(4, n("FullScreenAdLoaded"));
        clearSent();
        // A show inside the throttle window here sends nothing at all, unlike the reward video's
        // adTouchOften.
        play("fullScreenAdShow", "");
        assertTrue(MainActivity.nativeAndroid.sent.isEmpty());
    }

    @Test
    public void fullScreenPlayErrorAndLoadKeepTheQueueGoing() throws Exception {
        activity.setIsFirstLoad(false);
        play("createInterstitialAd", "I1");
        play("fullScreenAdLoad", "F1");
        unthrottle();
        play("fullScreenAdShow", "");
        // With playback failing, the show answers FullScreenAdLoaded, and the next show still
        // works without adLoading.
        ATStandIn.playFails.add("F1");
        clearSent();
        unthrottle();
        play("fullScreenAdShow", "");
        assertEquals(1, n("FullScreenAdLoaded"));
        ATStandIn.playFails.clear();
        unthrottle();
        play("fullScreenAdShow", "");
        assertEquals(1, n("FullScreenShow"));
        assertEquals(0, n("adLoading"));
        // inter reload queued behind a pending full-screen reload
        clearSent();
        unthrottle();
        // Both calls precede a single idle, so the interstitial starts while the full-screen
        // reload is still pending.
        MainActivity.nativeAndroid.callFromGame("fullScreenAdShow", "");
        MainActivity.nativeAndroid.callFromGame("interAdStart", "");
        idle();
        assertEquals(1, n("InterAdComplete"));
        assertEquals(1, n("InterAdLoadedSuccess"));
    }

    @Test
    public void bannersMainAndNormalShowHideAndReload() throws Exception {
        play("createBannerAd", "");
        play("createBannerAd", "M1;B1");
        assertEquals(2, n("BannerAdLoaded"));
        back(top(), "mainBannerTimeShow", 1000);
        play("hideBannerAd", "1");
        play("expressAdLoad", "E1");
        play("createInterstitialAd", "I1");
        play("loadRewardVideo", "u;R1");
        // The chain starts from the reward load and runs express, interstitial, main banner,
        // banner, then ends the first-load state.
        assertEquals("R1,E1,I1,M1,B1", loads());
        assertFalse(activity.getIsFirstLoad());
        // A first field of 1 selects the main banner, which reports mainBannerShowDot. Any other
        // value shows the normal banner, and the text after the semicolon is echoed as the last
        // field of bannerAdShow.
        play("bannerAd", "1");
        assertEquals(1, n("mainBannerShowDot"));
        play("bannerAd", "x;top");
        assertEquals("csj;B1;12.5;top", last("bannerAdShow"));
        FrameLayout bc = activity.getmBannerContainer();
        TopOnCollection t = top();
        // At 20.5 s, hiding leaves both views in place as GONE; at 21 s below, hiding removes them
        // from the container.
        back(t, "bannerTimeShow", 20500);
        play("hideBannerAd", "");
        play("hideBannerAd", "1");
        assertEquals(2, bc.getChildCount());
        assertEquals(View.GONE, bc.getChildAt(0).getVisibility());
        assertEquals(View.GONE, bc.getChildAt(1).getVisibility());
        clearSent();
        back(t, "bannerTimeShow", 21000);
        back(t, "mainBannerTimeShow", 21000);
        play("hideBannerAd", "2");
        play("hideBannerAd", "1");
        assertEquals(0, bc.getChildCount());
        assertEquals(2, n("BannerAdLoaded"));
    }

    @Test
    public void expressLoadsShowsHidesAndReloadsPast20s() throws Exception {
        activity.setIsFirstLoad(false);
        play("expressAdLoad", "");
        play("expressAdLoad", "E1");
        assertEquals(2, n("ExpressAdLoaded"));
        play("expressAdShow", "gift");
        assertEquals("csj;E1;12.5;gift", last("expressAdShow"));
        FrameLayout ec = activity.getmExpressContainer();
        assertEquals(View.VISIBLE, ec.getChildAt(0).getVisibility());
        // A hide within 20 s removes the view and requests a new ad; past 20 s the view stays GONE
        // and the reload succeeds again.
        play("expressAdHide", "");
        assertEquals(0, ec.getChildCount());
        assertEquals(1, n("ExpressAdRequest"));
        play("expressAdShow", "");
        assertEquals(1, ec.getChildCount());
        back(top(), "expressTimeShow", 21000);
        play("expressAdHide", "");
        assertEquals(View.GONE, ec.getChildAt(0).getVisibility());
        assertEquals(2, n("ExpressAdLoadedSuccess"));
    }

    @Test
    public void adIdsServerExtraAndFirstLoadChain() throws Exception {
        play("isServerAd_add", "1");
        // The empty adCallMode does not overwrite the earlier v2.
        play("adCallMode", "v2");
        play("adCallMode", "");
        play("sendADIDToNative", "E|M;B|I|R|S|F");
        play("loadRewardVideo", "u7;R");
        assertEquals("v2", top().adLoadType);
        assertEquals("R,E,I,M,B,F", loads());
        assertFalse(activity.getIsFirstLoad());
        Field rv = fld(top(), "mRewardVideoAd");
        assertNull(((ATRewardVideoAd) rv.get(top())).getLocalExtra());
        play("isServerAd_add", "");
        play("loadRewardVideo", "u7;R");
        assertNull(((ATRewardVideoAd) rv.get(top())).getLocalExtra());
        // Only isServerAd_add 0 attaches a local extra with the user id and non-empty custom data;
        // 1 and an empty value leave it null.
        play("isServerAd_add", "0");
        play("loadRewardVideo", "u8;R");
        Map<String, Object> x = ((ATRewardVideoAd) rv.get(top())).getLocalExtra();
        assertEquals("u8", x.get("user_id"));
        assertFalse(((String) x.get("user_custom_data")).isEmpty());
    }

    @Test
    public void emptyExpressEndsChainEmptyMainBannerKeepsIt() {
        // An empty express id stops the chain after the reward load and keeps the flag set. Once
        // express has an id, the next reward load runs the rest, and the empty main banner part
        // only drops M.
        play("sendADIDToNative", "|B|I|R|S|F");
        play("loadRewardVideo", "u;R");
        assertEquals("R", loads());
        assertTrue(activity.getIsFirstLoad());
        play("expressAdLoad", "E");
        play("loadRewardVideo", "u;R");
        assertEquals("R,R,E,I,B,F", loads());
        assertFalse(activity.getIsFirstLoad());
    }

    @Test
    public void expressFailDuringFirstLoadWithInterStillReportsAndRetries() throws Exception {
        // With an empty banner part the chain stops after the interstitial, and the flag stays
        // set.
        play("sendADIDToNative", "E||I|R|S|F");
        play("loadRewardVideo", "u;R");
        assertEquals("R,E,I", loads());
        assertTrue(activity.getIsFirstLoad());
        // An express reload failing during first load still sends ExpressAdLoaded, and the show
        // still adds a view. The retry lands between 2800 and 3100 ms later.
        ATStandIn.noFill.add("E");
        back(top(), "expressTimeShow", 21000);
        clearSent();
        play("expressAdHide", "");
        assertEquals(1, n("ExpressAdRequest"));
        assertEquals(1, n("ExpressAdLoaded"));
        play("expressAdShow", "");
        assertEquals(1, activity.getmExpressContainer().getChildCount());
        ATStandIn.noFill.clear();
        idleFor(2800);
        assertEquals(1, n("ExpressAdRequest"));
        idleFor(300);
        assertEquals(1, n("ExpressAdLoadedSuccess"));
    }

    @Test
    public void firmIdLabels() throws Exception {
        play("sendADIDToNative", "E|M;B|I|R|S|F");
        play("loadRewardVideo", "u;R");
        // Each row holds the firm id, the label expected on reward and interstitial payloads, and
        // the label on full-screen, banner and express payloads; id 3 gives gdt for the first
        // group and ks for the second.
        String[][] want = {{"15", "csj", "csj"}, {"28", "ks", "ks"}, {"8", "gdt", "gdt"}, {"3", "gdt", "ks"}};
        for (String[] w : want) {
            ATStandIn.networkFirmId = Integer.parseInt(w[0]);
            clearSent();
            play("loadRewardVideo", "u;R");
            unthrottle();
            play("showVideo", "");
            play("createInterstitialAd", "I");
            play("interAdStart", "");
            play("expressAdLoad", "E");
            play("expressAdShow", "t");
            back(top(), "bannerTimeShow", 21000);
            play("hideBannerAd", "");
            play("bannerAd", "t");
            unthrottle();
            play("fullScreenAdShow", "");
            unthrottle();
            play("fullScreenAdShow", "");
            assertEquals(w[1], lbl("videoComplete"));
            assertEquals(w[1], lbl("InterAdComplete"));
            assertEquals(w[2], lbl("FullScreenClose"));
            assertEquals(w[2], lbl("bannerAdShow"));
            assertEquals(w[2], lbl("expressAdShow"));
        }
    }
}
