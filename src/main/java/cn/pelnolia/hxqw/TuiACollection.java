/*
 * Loads and shows three ad views from the Fox ad library for the Egret game: two wall views and
 * one streamer banner. The game reaches them through bridge names that initTuiAForEgret registers.
 * Each load method stores its view and id and installs a listener. On success the listener marks
 * the view loaded and keeps it hidden. On failure it posts a delayed call back into the same load
 * method. A show call positions a loaded view from an "x;y" string and makes it visible. The three
 * views share one failure counter.
 */
package cn.pelnolia.hxqw;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mediamain.android.view.FoxStreamerView;
import com.mediamain.android.view.FoxWallView;
import com.mediamain.android.view.interfaces.FoxListener;

import org.egret.runtime.launcherInterface.INativePlayer;

public class TuiACollection {
    private final String TAG = "TuiACollection";
    /**
     * Set only by the matching listener's onReceiveAd and cleared on failure; the show methods
     * read them, and hiding a view never clears them, so a hidden view can be shown again without
     * reloading.
     */
    private boolean isGameWallLoaded = false;
    private boolean isTXWallLoaded = false;
    private boolean isBannerWallLoaded = false;

    private FoxWallView mGameWallView = null;
    private FoxWallView mTXWallView = null;
    private FoxStreamerView mBannerWallView = null;

    /**
     * Ids kept so that the delayed retries, which have no access to the original arguments, can
     * reload with the same id.
     */
    private int mGameAdId = 0;
    private int mTxAdId = 0;
    private int mBannerAdId = 0;

    /**
     * Last non-empty device id given to any of the three load methods; retries pass it back in, so
     * an empty id on a later call keeps the earlier one.
     */
    private String mDeviceId = "";
    /**
     * Shared by all three views: a success on any view resets it to 0, and failures on any view
     * add to it, so one view's failures lengthen the retry delay of the others.
     */
    private int tuiaErrorCount = 0;

    private MainActivity mActivity;

    /**
     * Must run before any ad click, since the click listeners call into mActivity.
     */
    public void initWall() {
        mActivity = MainActivity.getInstance();
    }

    /**
     * A hide handler does nothing until the matching load call has set its view.
     */
    public void initTuiAForEgret(){
        // The payload of each show name is passed straight on as the position string; the payload
        // of each hide name is ignored.
        MainActivity.nativeAndroid.setExternalInterface("gameForShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                showGameWall(s);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("gameForHide", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (mGameWallView != null) mGameWallView.setVisibility(View.GONE);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("txForShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                showTXWall(s);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("txForHide", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (mTXWallView != null) mTXWallView.setVisibility(View.GONE);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("txTuiaBannerADShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                showTXWallBanner(s);
            }
        });

        MainActivity.nativeAndroid.setExternalInterface("txTuiaBannerADHide", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (mBannerWallView != null) mBannerWallView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Calling again with the same view replaces its listener, which is how every retry re-enters:
     * the retry runs this method with the stored id, view and device id.
     */
    public void loadWallView(int taId,FoxWallView foxWallView,String device_id){
        // Continues only when isCQPack is true and isCJPack is false; otherwise no listener is set
        // and nothing loads.
        if(AFApplication.getInstance().isCJPack() || !AFApplication.getInstance().isCQPack())
            return;

        if(foxWallView== null)
            return;

        if(device_id!=null&&!device_id.equals("")) mDeviceId = device_id;

        mGameWallView = foxWallView;
        // The listener stays registered even when the id check below skips loadAd.
        mGameWallView.setAdListener(new FoxListener() {
            @Override
            public void onReceiveAd() {
                isGameWallLoaded = true;
                // The ad arrives hidden; it appears only after showGameWall or the gameForShow
                // bridge call.
                mGameWallView.setVisibility(View.GONE);
                tuiaErrorCount = 0;
            }

            @Override
            public void onFailedToReceiveAd(int code, String msg) {
                Log.i(TAG,"onFailedToReceiveAd:code="+code+"; msg="+msg);
                isGameWallLoaded = false;
                // With the shared counter starting at 0, failures 1 to 3 retry after 1000 ms and
                // failure 4 onward after 10000 ms, until any view's success resets it.
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    // new Handler() binds to the calling thread's Looper, so the retry runs on the
                    // thread that delivered this callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadWallView(mGameAdId,mGameWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadWallView(mGameAdId,mGameWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadFailed() {
                Log.i(TAG,"onLoadFailed");
                isGameWallLoaded = false;
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadWallView(mGameAdId,mGameWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadWallView(mGameAdId,mGameWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCloseClick() {
                Log.i(TAG,"onCloseClick");
            }

            @Override
            public void onAdClick() {
                mActivity.adShowlogForCq("",0);//墙的打开埋点要上传
            }

            @Override
            public void onAdExposure() {
                Log.i(TAG,"onAdExposure");
            }

            @Override
            public void onAdActivityClose(String ad_type) {
                Log.i(TAG,"onAdActivityClose:"+ad_type);
            }
        });
        // The id is stored only after the listener is installed; a retry reads it when the delayed
        // runnable fires, so it uses whatever id is stored at that moment.
        mGameAdId = taId;
        Log.i(TAG,"loadWallView taId:"+taId);
        // A zero or negative id loads nothing, so no callback and no retry follow.
        if(mGameAdId>0) mGameWallView.loadAd(mGameAdId,device_id);
    }

    /**
     * Same flow as loadWallView for the second wall, with its own view, flag and id but the same
     * shared counter and device id.
     */
    public void loadTXWallView(int taId,FoxWallView foxWallView,String device_id){
        if(AFApplication.getInstance().isCJPack() || !AFApplication.getInstance().isCQPack())
            return;

        if(foxWallView== null)
            return;

        if(device_id!=null&&!device_id.equals("")) mDeviceId = device_id;

        mTXWallView = foxWallView;
        mTXWallView.setAdListener(new FoxListener() {
            @Override
            public void onReceiveAd() {
                mTXWallView.setVisibility(View.GONE);
                isTXWallLoaded = true;
                tuiaErrorCount = 0;
            }

            @Override
            public void onFailedToReceiveAd(int code, String msg) {
                Log.i(TAG,"onFailedToReceiveAd:code="+code+"; msg="+msg);
                isTXWallLoaded = false;
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallView(mTxAdId,mTXWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallView(mTxAdId,mTXWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadFailed() {
                Log.i(TAG,"onLoadFailed");
                isTXWallLoaded = false;
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallView(mTxAdId,mTXWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallView(mTxAdId,mTXWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCloseClick() {
                Log.i(TAG,"onCloseClick");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG,"onAdClick");
                // Sends the same tracking call as the game wall; mActivity must already be set.
                mActivity.adShowlogForCq("",0);//墙的打开埋点要上传
            }

            @Override
            public void onAdExposure() {
                Log.i(TAG,"onAdExposure");
            }

            @Override
            public void onAdActivityClose(String ad_type) {
                Log.i(TAG,"onAdActivityClose:"+ad_type);
            }
        });
        mTxAdId = taId;
        Log.i(TAG,"loadTXWallView taId:"+taId);
        if(mTxAdId>0) mTXWallView.loadAd(mTxAdId,device_id);
    }

    /**
     * Gated differently from the walls: it returns for packageChannel below 2 or for isCJPack, and
     * it does not check isCQPack.
     */
    public void loadTXWallBannerView(int taId, FoxStreamerView foxStreamerView, String device_id){
        if(AFApplication.getInstance().packageChannel < 2)
            return;

        if(AFApplication.getInstance().isCJPack())
            return;

        if(foxStreamerView== null)
            return;

        if(device_id!=null&&!device_id.equals("")) mDeviceId = device_id;

        mBannerWallView = foxStreamerView;
        mBannerWallView.setAdListener(new FoxListener() {
            @Override
            public void onReceiveAd() {
                Log.i(TAG,"onReceiveAd");
                mBannerWallView.setVisibility(View.GONE);
                isBannerWallLoaded = true;
                tuiaErrorCount = 0;
            }

            @Override
            public void onFailedToReceiveAd(int code, String msg) {
                Log.i(TAG,"onFailedToReceiveAd:code="+code+"; msg="+msg);
                isBannerWallLoaded = false;
                // This code clears the loaded flag but neither counts as a failure nor schedules a
                // retry, so the banner stays unloaded until a new load call.
                if (code == 40007) {
                    return;
                }
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallBannerView(mBannerAdId,mBannerWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallBannerView(mBannerAdId,mBannerWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadFailed() {
                Log.i(TAG,"onLoadFailed");
                isBannerWallLoaded = false;
                tuiaErrorCount++;
                if (tuiaErrorCount > 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallBannerView(mBannerAdId,mBannerWallView,mDeviceId);
                        }
                    }, 10000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadTXWallBannerView(mBannerAdId,mBannerWallView,mDeviceId);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCloseClick() {
                Log.i(TAG,"onCloseClick");
            }

            // Unlike the walls, a banner click only logs and sends no tracking call.
            @Override
            public void onAdClick() {
                Log.i(TAG,"onAdClick");
            }

            @Override
            public void onAdExposure() {
                Log.i(TAG,"onAdExposure");
            }

            @Override
            public void onAdActivityClose(String ad_type) {
                Log.i(TAG,"onAdActivityClose:"+ad_type);
            }
        });
        mBannerAdId = taId;
        // As for the walls, only a positive id starts a load.
        if(mBannerAdId<=0) return;
        mBannerWallView.loadAd(mBannerAdId,device_id);
    }

    /**
     * Does nothing unless the pack checks pass and the game wall has loaded; a loaded wall is
     * shown at its current position when pos is empty or has no ';'.
     */
    public void showGameWall(String pos){
        if(AFApplication.getInstance().isCJPack()){
            return;
        }

        if(!AFApplication.getInstance().isCQPack()){
            return;
        }

        if (isGameWallLoaded) {
            if(!pos.equals("")){
                // Only the first two fields are read; any further fields are ignored, and
                // Float.valueOf throws NumberFormatException on a non-numeric field.
                String[] xy = pos.split(";");
                if(xy.length>=2){
                    String sX = xy[0];//按钮中心点
                    String sY = xy[1];//按钮中心点

                    // Moves the wall so that its right edge sits on the given x and its top on the
                    // given y: for pos "500;200" and width 300, x becomes 200 and y becomes 200.
                    int wallWidth = mGameWallView.getLayoutParams().width;
                    mGameWallView.setX(Float.valueOf(sX) - wallWidth);
                    mGameWallView.setY(Float.valueOf(sY));
                }
            }
            mGameWallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same positioning and gating as showGameWall, applied to the second wall.
     */
    public void showTXWall(String pos){
        if(AFApplication.getInstance().isCJPack()){
            return;
        }

        if(!AFApplication.getInstance().isCQPack()){
            return;
        }

        if (isTXWallLoaded) {
            if(!pos.equals("")){
                String[] xy = pos.split(";");
                if(xy.length>=2){
                    String sX = xy[0];//按钮中心点
                    String sY = xy[1];//按钮中心点

                    int txwallWidth = mTXWallView.getLayoutParams().width;
                    mTXWallView.setX(Float.valueOf(sX) - txwallWidth);
                    mTXWallView.setY(Float.valueOf(sY));
                }
            }
            mTXWallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only the loaded flag, with no pack checks; since the flag is set only by the banner
     * listener, the banner's own load-time gate still applies.
     */
    public void showTXWallBanner(String pos){
        if (isBannerWallLoaded) {
            if(!pos.equals("")){
                String[] xy = pos.split(";");
                if(xy.length>=2){
                    String sX = xy[0];//按钮中心点
                    String sY = xy[1];//按钮中心点

                    ViewGroup.LayoutParams layoutParams = mBannerWallView.getLayoutParams();
                    int bannerWidth = layoutParams.width;
                    int bannerHeight = layoutParams.height;
                    // Aligns the banner's bottom-right corner with the point: for pos "500;400",
                    // width 300 and height 100, the banner goes to x 200 and y 300.
                    mBannerWallView.setX(Float.valueOf(sX) - bannerWidth);
                    mBannerWallView.setY(Float.valueOf(sY) - bannerHeight);
                }
            }
            mBannerWallView.setVisibility(View.VISIBLE);
        }
    }
}
