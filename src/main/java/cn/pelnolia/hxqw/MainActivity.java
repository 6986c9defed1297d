/*
 * Hosts an EgretNativeAndroid game runtime in the native container, covers it with a loading
 * image, and wires named external interfaces so the game script and native code can message each
 * other. On creation it clears cached game files when the installed version code has risen,
 * requests runtime permissions, and reads a splash id from preferences or the bundled
 * serverList.json. It then initializes the runtime and the helper collections and registers
 * lifecycle callbacks that decide whether to show a splash ad when the app returns from the
 * background. Flags and ids such as islogin, isAd, isRegistered, adDataReport, deviceId, mOpenId
 * and mNickname are shared between script callbacks, lifecycle callbacks and the reporting SDK
 * calls. The static instance lets other classes reach the current activity.
 */
package cn.pelnolia.hxqw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pelnolia.hxqw.notifies.MyNotification;
import cn.pelnolia.hxqw.uitls.DownloadUtils;
import cn.pelnolia.hxqw.uitls.GetDeviceIDUtensil;
import cn.pelnolia.hxqw.uitls.SecurityCheckUtil;
import cn.pelnolia.hxqw.uitls.TToast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.mediamain.android.view.FoxStreamerView;
import com.mediamain.android.view.FoxWallView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yxkj.minigame.api.MiniGameAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 游戏主Activity
 */
public class MainActivity extends Activity
{
    //start初始化相关
    private final String TAG = "ywj";
    /**
     * Set in onCreate and read through getInstance; it is null until the first onCreate and points
     * at whichever instance was created most recently.
     */
    private static MainActivity instance;
    /**
     * Default user id until setGameUserId replaces it.
     */
    private String userId = "user123";
    /**
     * Filled by the "OpenId" and "Nickname" script interfaces or the public setters, then passed
     * to MiniGameAPI login, register and adClick calls; they stay empty until the script sends
     * values.
     */
    private String mOpenId = "";
    private String mNickname = "";
    /**
     * Static so other classes can read it; onCreate assigns it before init, which must happen
     * because init passes it to regToWX and "getAppID" returns it to the script.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    /**
     * Loaded from preferences in onCreate, falls back to openScreenAdId in serverList.json, and is
     * replaced by the "levelFive" message; while empty, gotoTopOnSplashAd starts nothing.
     */
    private String splashAdID = ""; //TopOn开屏
    private Context context = null;
    /**
     * Raised by the "registered" interface or by an empty "jlyqInit" message and consumed by
     * jlyqInit; only the AppLog branch there clears it again.
     */
    private boolean isRegistered = false;
    /**
     * Stays true until the script calls JS_removeLoginIMG; while true, returning from the
     * background shows no splash and permission results do not send setPermissionEnd.
     */
    private boolean islogin = true;
    private boolean isCSJReg = false;
    private wxCollection wxColle; //微信
    private TuiACollection tuiACollection; //推啊
    private TopOnCollection topOnCollection; //TopOn
    private ImageView image;
    /**
     * Only the AppLog branch of jlyqInit sets it, and jlyqEvent reports nothing while it is false.
     */
    private boolean isJlyqInit = false;  //AppLog是否已初始化

    /**
     * Static handle to the runtime; each init call, including the one after a hot update, replaces
     * it with a new instance.
     */
    public static EgretNativeAndroid nativeAndroid;
    /**
     * Built in onCreate as the files dir plus "games/" plus getFileDirByUrl(initGameUrl); used as
     * the runtime preload path, as the hot update target, and deleted when the version code rises.
     */
    private String gamePath = "";
    private String initGameUrl = "http://tool.egret-labs.org/Weiduan/game/index.html";

    /**
     * Both set by starHotUpdate from one pipe-separated message.
     */
    public String versionJsonUrl = "";
    public String hotUpdateUrl = "";
    private String forceUpdateUrl = "";
    private HotUpdate hotUpdate = null;
    /**
     * Cleared when a permission request answered on REQUEST_READ_PHONE_STATE is denied; the
     * "getPermission" interface reports it to the script.
     */
    private boolean isPermission = true;
    private boolean mIsFirstLoad = true; //是否首次加载
    /**
     * Installed version code read by updateLocalAppVersion and sent to the script when it calls
     * JS_initGame.
     */
    private int appVersion = 0;
    private ActionBar.LayoutParams params;

    /**
     * Millisecond timestamp refreshed whenever any activity of the app starts and by
     * updateShowAdTime; exposed through getShowAdTime.
     */
    private long showAdTime = 0;
    public MyNotification myNotification = null; //通知
    public static TToast tToast = null;

    public static final int REQUEST_READ_PHONE_STATE = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 3;//粗略定位

    private String phoneModel="";
    private String phoneBrand="";
    /**
     * Time when the main activity last saved instance state, used as the moment it went to the
     * background; it starts at 0.
     */
    private long oldTime;
    /**
     * Written by the posted cutout check in onCreate and read only when the script calls
     * JS_initGame.
     */
    private boolean isBangsScreen = false;
    private FrameLayout mExpressContainer, mNativeContainer, mBannerContainer;
    private String adDataReport = ""; //广告数据上报到广告商平台{0上报，1不上报}
    /**
     * Filled asynchronously by the MdidSdkHelper listener in getOaid, so it stays empty until that
     * callback delivers a supported id.
     */
    private String newOaid = "";
    /**
     * Filled by jlyqInit or getNewImei and passed to the wall and banner loaders in
     * JS_removeLoginIMG; it is empty if neither has run yet.
     */
    private String deviceId = "";

    //推啊联屏,banner
    private FoxWallView mGameWallView = null; //推啊联屏
    private FoxWallView mTXWallView = null; //推啊文字联屏
    private FoxStreamerView mBannerWallView = null; //推啊Banner展示条
    private Vibrator vibrator = null;  //震动器


    /**
     * Returns the most recently created activity, or null before any onCreate has run.
     */
    public static MainActivity getInstance()
    {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mExpressContainer = findViewById(R.id.express_container);
        mNativeContainer = findViewById(R.id.native_container);
        mBannerContainer  = findViewById(R.id.banner_container);
        mGameWallView = findViewById(R.id.TMAw1);
        mTXWallView = findViewById(R.id.TMAw2);
        mBannerWallView = findViewById(R.id.TMBrView);
        // The three wall views start hidden; JS_removeLoginIMG later hands them to tuiACollection
        // loaders.
        mGameWallView.setVisibility(View.GONE);
        mTXWallView.setVisibility(View.GONE);
        mBannerWallView.setVisibility(View.GONE);
        // Runs the MiniGameAPI install for the CQ package before instance and context are
        // assigned, so it relies only on the activity argument.
        if(AFApplication.getInstance().isCQPack()){
            cpsJlyqInit();
        }

        // instance and context must be set before updateLocalAppVersion, because its preference
        // reads and writes go through context.
        instance = this;
        context = this;
        gamePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/games/";
        gamePath += getFileDirByUrl(initGameUrl);
        // Runs before init so the cache directory is cleared before the runtime is given gamePath
        // as its preload path.
        updateLocalAppVersion(gamePath); // 加载路径，检查是否更新

        // Static; the "effectVibration" interface uses it.
        tToast = new TToast<Object>(this); //toast
        topOnCollection = new TopOnCollection();
        // If every permission is already granted, getPermission starts initUM at once; otherwise
        // initUM waits for onRequestPermissionsResult.
        getPermission(); //申请权限
        wxColle = new wxCollection();
        tuiACollection = new TuiACollection();
        // An empty stored id triggers the bundled serverList.json fallback on the next line.
        splashAdID = getSplashAdID(); //TopOn开屏ID，本地没有时从serverList读取
        if(splashAdID.equals("")){
            getServerListSplashId();
        }

        //微信
        APP_ID = "YOUR_WX_APP_ID";
        APP_SECRET = "YOUR_WX_APP_SECRET";

        // From API 28, WebView requires each process to use its own data directory, and the suffix
        // must be set before any WebView is created in that process. Here getProcessName is this
        // class's own method, which finds the name by scanning running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            String processName = this.getProcessName();
            String packageName = this.getPackageName();
            if (!packageName.equals(processName))
            {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // init must come before startGame so the loading image added by addContentView sits above
        // the runtime's view.
        init();  //初始化EgretNative

        startGame();  //加载loading图片

        // Registered during onCreate, so the callbacks already see this activity's own onStart.
        appActivityListener(); //App监听

        topOnCollection.setGameActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        phoneModel = Build.MODEL;
        phoneBrand = Build.BRAND;

        // Used by the "effectVibration" interface.
        vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

        //刘海屏，初始化activity时获取是否刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // post runs the check after the decor view is attached; getRootWindowInsets returns
            // null before that. Any non-empty list of bounding rects marks the screen as having a
            // cutout.
            final View decorView = getWindow().getDecorView();
            decorView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    DisplayCutout displayCutout = null;
                    WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    if (rootWindowInsets != null)
                    {
                        displayCutout = rootWindowInsets.getDisplayCutout();
                        if(displayCutout != null){
                            List<Rect> rects = displayCutout.getBoundingRects();

                            if( rects != null && rects.size() > 0){
                                isBangsScreen = true;
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Kept so onDestroy can unregister the callbacks from the Application, which outlives the
     * activity.
     */
    private Application.ActivityLifecycleCallbacks activityCallbacks;

    //监听activity切前台，切后台
    private void appActivityListener(){
        // The callbacks are application-wide, so they also see ad and web activities. When a
        // non-main activity starts, isAd is set; when the main activity starts, a splash is shown
        // only if the previous start was not an ad and the app stayed away at least 30 seconds.
        this.getApplication().registerActivityLifecycleCallbacks(activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG,"onActivityCreated Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG,"onActivityStarted Activity name="+activity.getLocalClassName()+", isAd="+isAd);
                // Any class name containing "MainActivity" counts as the main activity; the one
                // delegate class named next is skipped and does not change isAd.
                if(!activity.getLocalClassName().equals("MainActivity") && !activity.getLocalClassName().contains("MainActivity")){
                    if(activity.getLocalClassName().equals("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity")){
                        return;
                    }
                    isAd = true;
                }else{
                    Log.i(TAG,"onActivityStarted oldTime="+oldTime+", isAd="+isAd);
                    // Example: oldTime saved at 100000 ms and a start at 135000 ms gives
                    // 35000/1000 = 35 seconds, so a splash of type "102" is shown once islogin is
                    // false; a start at 120000 gives 20 and shows none.
                    if(!isAd && (int)(System.currentTimeMillis() - oldTime)/1000 >= 30){
                        Log.i(TAG,"showSplash:new");
                        if(!islogin){
                            gotoTopOnSplashAd("102");
                        }
                    }
                    // Reset so the next return to the main activity is judged on elapsed time
                    // alone.
                    isAd = false;
                }
                // Every activity start, main or not, refreshes showAdTime.
                showAdTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG,"onActivityResumed Activity name="+activity.getLocalClassName());

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG,"onActivityPaused Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG,"onActivityStopped Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG,"onActivitySaveInstanceState Activity name="+activity.getLocalClassName());
                //判断是切入后台，还是切到其他应用
                if(activity.getLocalClassName().equals("MainActivity") || activity.getLocalClassName().contains("MainActivity")){
                    oldTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG,"onActivityDestroyed Activity name="+activity.getLocalClassName());
            }
        });
    }

    private static String getFileDirByUrl(String url)
    {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Creates a new runtime, configures it, registers the script interfaces and initializes it
     * with initGameUrl. If the GL check or initialize fails it shows a toast and returns early, so
     * the view is not added, the collections are not set up and adDataReport stays empty.
     */
    private void init()
    {
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion())
        {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * nativeAndroid config
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        // The preload path is gamePath, the same directory that updateLocalAppVersion clears and
        // HotUpdate writes to.
        nativeAndroid.config.preloadPath = gamePath;
        // Handlers are registered before initialize so they already exist when the script starts
        // calling them.
        setExternalInterfaces();

        if (!nativeAndroid.initialize(initGameUrl))
        {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL |
                Gravity.FILL;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.login_background);

        // The runtime's root layout goes into native_container, beneath the loading image that
        // startGame adds.
        mNativeContainer.addView(nativeAndroid.getRootFrameLayout()); //将加载loading位置定位为rootFrameLayout
        // APP_ID is read here, so onCreate assigns it before calling init.
        wxColle.regToWX(this,APP_ID); //微信注册
        tuiACollection.initWall(); //初始化推啊
        initNotification(); //初始化推送栏
        // Returns at once; the OAID arrives later through the listener.
        getOaid();
        // If the asset is missing or has no adDataReport key, the value stays empty. jlyqInit then
        // skips its reporting branch, while adShowlogForCq treats empty like any value other than
        // "1" and reports.
        String jsStr = getFromAssets("game/resource/globleconfig/serverList.json");
        try {
            adDataReport = new JSONObject(jsStr).get("adDataReport").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 初始化通知栏
     */
    private void initNotification() {

        // The CJ package gets no notification helper, so myNotification stays null there.
        if(AFApplication.getInstance().isCJPack()){
            return;
        }

        myNotification = new MyNotification(this);
    }

    /**
     * Adds the login_background image over the whole content with addContentView, so it covers the
     * runtime until gameStartEnd hides it. The image field always refers to the image added by the
     * latest call.
     */
    private void startGame()
    {
        params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL |
                Gravity.FILL;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.login_background);

        String brand = Build.MANUFACTURER.toLowerCase();
        // The manufacturer is lowercased so the comparison ignores case; only that manufacturer on
        // API 28 and later gets the full-screen flags and the short-edges cutout mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TextUtils.equals(brand, "xiaomi")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Added after setContentView, so it draws above the layout's containers.
        this.addContentView(image, params);
    }

    /**
     * Example: stored "12" and installed 13 deletes the whole gamePath tree and stores "13"; an
     * equal or lower installed code keeps the files but still rewrites the stored value. With
     * nothing stored, the local version reads as 0, so any positive code triggers a delete.
     */
    private void updateLocalAppVersion(String filePath)
    {
        appVersion = getAppVersion(this); //当前APP版本号
        if (appVersion > getLocalAppVersion()) //若比本地记录版本号高
        {
            File file = new File(filePath);
            deleteFile(file); //删除缓存文件
        }
        updateAppVersionCode(appVersion); //更新本地记录版本号
    }

    /**
     * Deletes depth-first because File.delete does not remove a non-empty directory, so children
     * go before their parent. Each loop pass prints the parent's name, not the child's.
     */
    public void deleteFile(File file)
    {
        if (file != null && file.exists())
        {
            File[] files = file.listFiles();
            for (File f : files)
            {
                String name = file.getName();
                System.out.println(name);
                if (f.isDirectory())
                {
                    deleteFile(f);
                }
                else
                {
                    f.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * On API 28 and later the long version code is narrowed to int; older releases read
     * versionCode. Any exception, or a NoSuchMethodError when the newer getter is missing at
     * runtime, is logged and 0 is returned.
     */
    public int getAppVersion(Context mContext)
    {
        try
        {
            PackageInfo info = mContext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            int verCode = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                //safe
                verCode = (int) info.getLongVersionCode();
            }
            else
            {
                //deprecated
                verCode = info.versionCode;
            }
            return verCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodError e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stored as a string in the "appVersion" preferences file; commit writes synchronously, so the
     * value is persisted before onCreate continues.
     */
    private void updateAppVersionCode(int versionCode)
    {
        final String APPVERSION_KEY = "APPVERSION_KEY";
        final String APPVERSION_PREFERENCES = "appVersion";
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPVERSION_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String versionStr = Integer.toString(versionCode);
        editor.putString(APPVERSION_KEY, versionStr);
        editor.commit();
    }

    /**
     * Reads back what updateAppVersionCode stored; a missing key gives the empty default and
     * leaves 0, and a parse failure is caught and logged, also leaving 0.
     */
    private int getLocalAppVersion()
    {
        int versionCode = 0;
        try
        {
            final String APPVERSION_KEY = "APPVERSION_KEY";
            final String APPVERSION_PREFERENCES = "appVersion";
            SharedPreferences sharedPreferences = context.getSharedPreferences(APPVERSION_PREFERENCES, Context.MODE_PRIVATE);
            String versionStr = sharedPreferences.getString(APPVERSION_KEY, "");
            if (versionStr != "")
            {
                versionCode = Integer.parseInt(versionStr);
            }
        }
        catch (Exception e)
        {
            Log.i("", "Exception " + e.toString());
        }
        return versionCode;
    }

    /**
     * The stored URL is what JS_openWebView later opens.
     */
    public void setForceUpdateUrl(String forceUpdateUrl)
    {
        this.forceUpdateUrl = forceUpdateUrl;
    }

    /**
     * Hides the image from the latest startGame call; called from JS_removeLoginIMG.
     */
    public void gameStartEnd()
    {
        image.setVisibility(View.GONE);
    }

    /**
     * Expects "versionJsonUrl|hotUpdateUrl"; the pipe is escaped because split takes a regex.
     * Example: "a|b" gives versionJsonUrl "a" and hotUpdateUrl "b"; a message without a pipe
     * throws ArrayIndexOutOfBoundsException on the second index.
     */
    public void starHotUpdate(String updateUrls)
    {
        String[] updateArray = updateUrls.split("\\|");
        versionJsonUrl = updateArray[0];
        hotUpdateUrl = updateArray[1];
        hotUpdate = new HotUpdate(this, gamePath, hotUpdateUrl, versionJsonUrl);
        hotUpdate.doLoadGame();
    }

    /**
     * Retries with the last HotUpdate; before starHotUpdate has run, hotUpdate is null and nothing
     * happens.
     */
    public void reUpdate()
    {
        if (null != hotUpdate)
        {
            hotUpdate.doLoadGame();
        }
    }

    /**
     * Exits the current game, waits 200 ms on the calling thread, then builds a fresh runtime with
     * init and a new loading image with startGame. The script reaches it through JS_restart.
     */
    public void runGameAfterHotUpdate()
    {
        Log.v("MainActivity", "runGameAfterHotUpdate");
        nativeAndroid.exitGame();
        //等待游戏退出后再初始化新游戏
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        init();
        startGame();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(AFApplication.getInstance().isCQPack()){
            // MiniGameAPI receives pause and resume only in the CQ package.
            MiniGameAPI.getInstance().onPause(this);
        }
        nativeAndroid.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(AFApplication.getInstance().isCQPack()){
            MiniGameAPI.getInstance().onResume(this);
        }
        // Each resume gives the script the current milliseconds since boot, a clock that does not
        // jump when the wall time changes.
        long time = SystemClock.elapsedRealtime();
        nativeAndroid.callExternalInterface("getElapsedRealtime", String.valueOf(time));
        nativeAndroid.resume();

    }

    //返回键交给js处理
    @Override
    public boolean onKeyDown(final int key, final KeyEvent event)
    {
        // Back is always consumed; the script decides what to do and can call closeForAndroid to
        // quit.
        if (key == KeyEvent.KEYCODE_BACK)
        {
            nativeAndroid.callExternalInterface("isCloseForAndroid", "");
            return true;
        }
        else
        {
            return super.onKeyDown(key, event);
        }
    }

    /**
     * Each name maps a script call carrying one string to a native callback; native replies go
     * back through callExternalInterface with their own names. The three collections register
     * their own interfaces after these.
     */
    private void setExternalInterfaces()
    {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Echoes the message back under "sendToJS" with a prefix.
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("JS_initGame", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Reply format is "language-COUNTRY|elapsedMillis", for example "zh-CN|123456";
                // isBangsScreen and the app version are sent as separate calls.
                String language = getCurrentLanguage();
                long time = SystemClock.elapsedRealtime();
                nativeAndroid.callExternalInterface("sendSysLanToJS", language + "|" + time);
                if (isBangsScreen)
                {
                    nativeAndroid.callExternalInterface("isBangsScreen", "");
                }
                nativeAndroid.callExternalInterface("sendAppVersion", String.valueOf(appVersion));
            }
        });

        //打开coda支付页面
        nativeAndroid.setExternalInterface("JS_openCodaWebView", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                try
                {
                    //加上codaUrl&txn_id
                    String str = message.split("\\|")[0];
                    String codaUrl = "https://airtime.codapayments.com/airtime/begin?type=3&txn_id=" + str + "&browser_type=mobile-web";

                    nativeAndroid.callExternalInterface("JAVA_InquiryPaymentResult",message);

                    //打开第三方界面
                    Intent intentCodaApp = new Intent(context, WebViewActivity.class);
                    intentCodaApp.putExtra("codaUrl", codaUrl);
                    startActivity(intentCodaApp);
                    Log.v("EgretNative", "JS_openCodaWebView end");
                }
                catch (Exception e)
                {
                    Log.v("EgretNative", "JS_openCodaWebView err");
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("JS_startUpdate", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Always answers JAVA_Update_NotUpdate whatever the message says.
                nativeAndroid.callExternalInterface("JAVA_Update_NotUpdate", "");
            }
        });


        nativeAndroid.setExternalInterface("JS_reUpdate", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                reUpdate();
            }
        });

        nativeAndroid.setExternalInterface("JS_openWebView", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                try
                {
                    // Opens the URL stored by setForceUpdateUrl; any exception from parsing or
                    // starting the activity is caught and logged.
                    openWebView(forceUpdateUrl);
                }
                catch (Exception e)
                {
                    Log.v("EgretNative", "JS_openWebView Exception" + e);
                    e.printStackTrace();
                }
            }
        });


        nativeAndroid.setExternalInterface("JS_restart", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                try
                {
                    // Exceptions thrown while restarting are caught and logged so they do not
                    // escape the callback.
                    runGameAfterHotUpdate();
                }
                catch (Exception e)
                {
                    Log.v("EgretNative", "JS_restart Exception" + e);
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("JS_removeLoginIMG", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                try
                {
                    //模拟器检测
                    int isEmulator = (new SecurityCheckUtil()).check(getInstance());
                    nativeAndroid.callExternalInterface("simulator", "" + isEmulator);
                    islogin = false;
                    //推啊文字墙
                    tuiACollection.loadTXWallView(Integer.parseInt(getServerListStr("tuiaTXid")), mTXWallView, deviceId);
                    gameStartEnd(); //移除游戏入口loading图片
                    //显示开屏广告
                    gotoTopOnSplashAd("101") ;
                    //获取屏幕像素宽高
                    float width = MainActivity.getInstance().getResources().getDisplayMetrics().widthPixels;//宽度
                    float height = MainActivity.getInstance().getResources().getDisplayMetrics().heightPixels; //高度
                    // Sizes are floats, so a 1080 by 2340 screen is sent as "1080.0;2340.0".
                    nativeAndroid.callExternalInterface("pixels", width + ";" + height);
                    tuiACollection.loadWallView(Integer.parseInt(getServerListStr("tuiaGameid")), mGameWallView, deviceId);
                    tuiACollection.loadTXWallBannerView(Integer.parseInt(getServerListStr("tuiaBannerid")), mBannerWallView, deviceId);

                }
                catch (Exception e)
                {
                    Log.v("EgretNative", "JS_removeLoginIMG Exception" + e);
                    e.printStackTrace();
                }
            }
        });

        //用户自定义上报事件
        nativeAndroid.setExternalInterface("uploadEventDoc", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // An empty message splits to a single empty element and is ignored; otherwise all
                // parts go to sendEvent.
                String[] param = message.split("\\|");
                if(param[0] != null && !param[0].equals("")){
                    AFApplication.getInstance().sendEvent(param);
                }
            }
        });

        nativeAndroid.setExternalInterface("getWXCode", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                //微信登录
                loginWX();
            }
        });

        nativeAndroid.setExternalInterface("closeForAndroid", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                //关闭游戏app
                Log.i(TAG, "closeForAndroid");
                // closeActivity exits the runtime and kills the process.
                closeActivity();
            }
        });

        nativeAndroid.setExternalInterface("jlyqInit", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // The Fy and WDQS packages treat an empty message as a fresh registration before
                // jlyqInit; the CQ package logs in through MiniGameAPI with the current open id
                // and nickname; other packages do nothing.
                if(AFApplication.getInstance().isFyPack() || AFApplication.getInstance().isWDQSPack()){
                    if (message == null || message.equals("")) {
                        isRegistered = true;
                    }
                    jlyqInit();
                }else if(AFApplication.getInstance().isCQPack()){
                    MiniGameAPI.getInstance().login(MainActivity.this, mOpenId, mNickname);
                }
            }
        });

        //发送注册消息
        nativeAndroid.setExternalInterface("registered", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                //发送注册事件
                isRegistered = true;
            }
        });
        //重庆就玩小游戏sdk注册
        nativeAndroid.setExternalInterface("cpszc", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                //发送注册事件
                if(AFApplication.getInstance().isCQPack()){
                    // Registers only in the CQ package, with the open id and nickname known at
                    // that moment.
                    MiniGameAPI.getInstance().register(MainActivity.this, mOpenId, mNickname,0);
                }
            }
        });
        //自定义事件上报
        nativeAndroid.setExternalInterface("customizeEvent", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Both branches send the event with value "1", but jlyqEvent drops it unless the
                // AppLog branch of jlyqInit has run.
                if(message != null && !message.equals("")){
                    if(AFApplication.getInstance().isCQPack()) //重庆联运
                    {
                        jlyqEvent(message,"1");
                    }else if(AFApplication.getInstance().isFyPack()) { //蜂云小游戏sdk自定义
                        jlyqEvent(message, "1");
                    }
                }
            }
        });

        nativeAndroid.setExternalInterface("getPermission", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Answers only when a request was denied; with permission it stays silent.
                if(!isPermission){
                    nativeAndroid.callExternalInterface("notPermission", "");
                }
            }
        });


        nativeAndroid.setExternalInterface("levelFive", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Stores level 5 and persists the splash id, so the next launch reads it from
                // preferences instead of serverList.json.
                updatePlayerLv(5);
                if(message != null && !message.equals("")){
                    splashAdID = message;
                    updateSplashAdID(splashAdID);
                }else{
                    Log.e("ywj", "SplashAd id is null");
                }
            }
        });

        nativeAndroid.setExternalInterface("getImeiAndOaid", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // getNewImei sends the device identifiers first, then the model and brand captured
                // in onCreate.
                getNewImei();
                nativeAndroid.callExternalInterface("setPhoneModel", phoneModel);
                nativeAndroid.callExternalInterface("setPhoneBrand", phoneBrand);
            }
        });

        nativeAndroid.setExternalInterface("getAppID", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Reply is "APP_ID;andriod" when no MAC is found (null or empty), otherwise
                // "APP_ID;andriod;MAC", with the token spelled as written.
                String mac = getMac(getInstance());
                if(mac == null || mac.equals("")){
                    nativeAndroid.callExternalInterface("setAppID", APP_ID + ";andriod");
                }else {
                    nativeAndroid.callExternalInterface("setAppID", APP_ID + ";andriod;" + mac);
                }
            }
        });

        nativeAndroid.setExternalInterface("landingPage", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Opens CqWebViewActivity, passing the URL under the "codaUrl" extra; an empty
                // message only logs.
                if(message == null || message.isEmpty()){
                    Log.i("ywj", "url:Push landing page is null");
                }else {
                    //打开第三方界面
                    Intent intentCJPushUrl = new Intent(context, CqWebViewActivity.class);
                    intentCJPushUrl.putExtra("codaUrl", message);
                    startActivity(intentCJPushUrl);
                }
            }
        });

        nativeAndroid.setExternalInterface("downloadLink", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                //在通知中心下载应用
                if(message == null || message.equals("")){
                    Log.i("ywj", "url:Download link");
                }else{
                    // The file name is the text after the last slash, so "a/b/c.apk" gives "c.apk"
                    // and "x/y?z=1" gives "y?z=1".
                    String[] urls = message.split("/");
                    String fileName = urls[urls.length -1];
                    new DownloadUtils(context, message, fileName);
                }
            }
        });
        nativeAndroid.setExternalInterface("OpenId", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Empty messages are ignored so an earlier value is kept; the same applies to
                // Nickname below.
                if(message != null && !message.equals("")){
                    mOpenId = message;
                }
            }
        });

        nativeAndroid.setExternalInterface("Nickname", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                if(message != null && !message.equals("")){
                    mNickname = message;
                }
            }
        });

        nativeAndroid.setExternalInterface("loginCount", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // loginCount reports only in the CQ package when isKsUp is true.
                loginCount();
            }
        });

        nativeAndroid.setExternalInterface("setPermissionType", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Asks again for any permission still missing.
                setPermissionType();
            }
        });

        nativeAndroid.setExternalInterface("effectVibration", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                if(message != null && !message.equals("")){
                    // The message is a duration parsed with Long.parseLong; non-numeric text
                    // throws NumberFormatException, which is not caught in this callback.
                    tToast.effectVibration(MainActivity.this.vibrator,Long.parseLong(message));
                }
            }
        });

        nativeAndroid.setExternalInterface("effectVibration", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                if(message != null && !message.equals("")){
                    tToast.effectVibration(MainActivity.this.vibrator,Long.parseLong(message));
                }
            }
        });

        nativeAndroid.setExternalInterface("aliSDKToAndroid", new INativePlayer.INativeInterface()
        {
            @Override
            public void callback(String message)
            {
                // Ignores the message and delegates to the Application.
                AFApplication.getInstance().sendByAliSDK();
            }
        });

        //微信
        wxColle.initWxForEgret();
        //推啊
        tuiACollection.initTuiAForEgret();
        //TopOn
        topOnCollection.initEgretForTopon();
    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.i(TAG,"onStart");
    }
    @Override
    protected void onStop(){
        super.onStop();
        Log.i(TAG,"onStop");
    }

    @Override
    protected void onDestroy()
    {
        // Destroys the wall views and the ad components, then unregisters the callbacks, since the
        // Application holding them lives on after this activity.
        super.onDestroy();
        //销毁推啊组件
        if (mGameWallView != null) {
            mGameWallView.destroy();
            mGameWallView = null;
        }

        if (mTXWallView != null) {
            mTXWallView.destroy();
            mTXWallView = null;
        }

        if (mBannerWallView != null) {
            mBannerWallView.destroy();
            mBannerWallView = null;
        }

        //TopOn广告组件销毁
        topOnCollection.adDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
    }

    //联运数据上报初始化
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void jlyqInit(){
        // The IMEI is read only with READ_PHONE_STATE on API 28 or lower: getImei on API 26 to 28,
        // getDeviceId below that. On API 29 and later, or without the permission, ANDROID_ID is
        // used. Reporting runs only when adDataReport is "0".
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            //安卓9.0及以下
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            {
                //安卓8.0及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    deviceId = telephonyManager.getImei();
                }
                else
                {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }

        if (deviceId == null || deviceId.equals(""))
        {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if(adDataReport.equals("0")){
            if(AFApplication.getInstance().isCQPack()){//重庆联运
                MiniGameAPI.getInstance().initTtSDK(AFApplication.getInstance(), "212010");
                // The user id is set after initTtSDK here, while the AppLog branch below sets it
                // before init.
                AppLog.setUserUniqueID(deviceId);//初始化后调用
                if(isRegistered){
                    MiniGameAPI.getInstance().registerTt(MainActivity.this, "wechat");//注册方式
                }

                // The CQ branch sends this purchase event on every call whatever isRegistered is,
                // and it never sets isJlyqInit, so jlyqEvent stays inactive for this package.
                MiniGameAPI.getInstance().purchase(this, "gift", "flower", "008", 1, "wechat","¥", true, 1);
            }else { //蜂云联运
                String appId= getServerListStr("jlyqAppid");
                String name= getServerListStr("jlyqAppName");
                // Both the app id and the app name must come back non-empty from serverList.json,
                // otherwise AppLog is not initialized.
                if(!appId.equals("") && !name.equals("")){
                    InitConfig config = new InitConfig(appId, "ywrs");  //广告平台的id
                    config.setUriConfig(0);
                    config.setEnablePlay(true);
                    config.setAppName(name);
                    AppLog.setUserUniqueID(deviceId);//获取到设备Id后立即调用
                    AppLog.init(this, config);//初始化
                    isJlyqInit = true;

                    //发送注册或者登入消息
                    if (isRegistered)
                    {
                        GameReportHelper.onEventRegister("wechat", true);
                        GameReportHelper.onEventPurchase("gift", "flower", "008", 1, "wechat","¥", true, 1);
                        // Cleared so later calls report a login instead of a second registration.
                        isRegistered = false;
                    }
                    else
                    {
                        GameReportHelper.onEventLogin("wechatlogin", true);
                    }
                }
            }
        }
    }


    /**
     *
     * @param EventName 事件名
     * @param EventValue 事件的值
     */
    private void jlyqEvent(String EventName, String EventValue){
        // Needs a non-empty name and value and an initialized AppLog; otherwise the call does
        // nothing.
        if(EventName != null && !EventName.equals("") && EventValue != null && !EventValue.equals("")) {
            if(!isJlyqInit){
                return;
            }
            //自定义事件名上报
            Log.i("ywj", "jlyqEvent begin");
            AppLog.onEvent(EventName, EventValue);
        }
    }

    /**
     * 重庆联运小游戏安装
     *
     */
    private void cpsJlyqInit() {
        // Called at the start of onCreate before instance and context are set.
        if(AFApplication.getInstance().isCQPack()){
            MiniGameAPI.getInstance().install(this);
        }
    }

    //打开网页
    private void openWebView(String url)
    {
        Uri uri = Uri.parse(url);
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //关闭活动(界面/app）
    public void closeActivity()
    {
        // Exits the runtime, finishes, then kills the app's own process.
        nativeAndroid.exitGame();
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    private String getCurrentLanguage()
    {
        Locale locale = Locale.getDefault();
        // Gives "language-COUNTRY", for example "en-US"; a locale without a country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    //登入微信
    private void loginWX()
    {
        wxColle.loginForWX(this);
    }


    public void setWXid(JSONObject obj)
    {
        // Passes the JSON and this activity on to wxCollection.
        wxColle.setWXid(obj, this);
    }

    //登入快手和重庆(就玩)小游戏sdk上报
    public void loginCount(){
        if(AFApplication.getInstance().isCQPack()) {//重庆联运SDK
            // Both the CQ package and isKsUp must hold before login is reported.
            if (AFApplication.getInstance().isKsUp()) {
                MiniGameAPI.getInstance().login(MainActivity.this, mOpenId, mNickname);
            }
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void getNewImei(){
        // Uses the same IMEI rule as jlyqInit but without the ANDROID_ID fallback, so on API 29
        // and later, or without permission, it sends whatever deviceId already holds. newOaid is
        // still empty if the OAID callback has not yet fired.
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        //安卓9.0及以下
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            {
                //安卓8.0及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    deviceId = mTelephonyMgr.getImei();
                }
                else
                {
                    deviceId = mTelephonyMgr.getDeviceId();
                }
            }
        }

        String ANDROID_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String UDID = GetDeviceIDUtensil.getUniqueId(this);

        nativeAndroid.callExternalInterface("setImei", deviceId);
        nativeAndroid.callExternalInterface("setOaid", newOaid);
        nativeAndroid.callExternalInterface("setAndroidId",ANDROID_ID);
        nativeAndroid.callExternalInterface("setUdid",UDID);

    }

    //申请读取手机状态、存储、定位权限
    private void getPermission() {
        // The CJ package neither requests permissions nor calls initUM here. Missing permissions
        // are joined with ";", for example phone state and location missing gives
        // "READ_PHONE_STATE;" followed by the location name, which splits into two entries. With
        // nothing missing, initUM runs at once.
        if(AFApplication.getInstance().isCJPack()){
            return;
        }
        String permis = "";
        int READ_PHONE_STATE_Permis = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int WRITE_EXTERNAL_STORAGE_Permis = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(READ_PHONE_STATE_Permis != PackageManager.PERMISSION_GRANTED){
            permis += Manifest.permission.READ_PHONE_STATE+";";
        }
        if (WRITE_EXTERNAL_STORAGE_Permis != PackageManager.PERMISSION_GRANTED){
            if(!permis.equals("")){
                permis+= Manifest.permission.WRITE_EXTERNAL_STORAGE+";";
            }else{
                permis = Manifest.permission.WRITE_EXTERNAL_STORAGE+";";
            }
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED){
            if(!permis.equals("")){
                permis+= Manifest.permission.ACCESS_COARSE_LOCATION;
            }else{
                permis = Manifest.permission.ACCESS_COARSE_LOCATION;
            }
        }
        if(permis.equals("")){
            AFApplication.getInstance().initUM();
            return;
        }

        String[] split = permis.split(";");
        if(split.length > 0){
            // Every permission is requested under the REQUEST_READ_PHONE_STATE code; the flag
            // makes the result handler start initUM once.
            ActivityCompat.requestPermissions(this, split, REQUEST_READ_PHONE_STATE);
            isPermissionRequested = true;
        }
    }

    private boolean isPermissionRequested = false;

    /**
     * Same check as getPermission but with ";" placed between names, and without the flag, so its
     * result does not start initUM unless an earlier request left the flag set.
     */
    private void setPermissionType(){
        String permis = "";
        int READ_PHONE_STATE_Permis = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int WRITE_EXTERNAL_STORAGE_Permis = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(READ_PHONE_STATE_Permis != PackageManager.PERMISSION_GRANTED){
            permis += Manifest.permission.READ_PHONE_STATE;
        }
        if (WRITE_EXTERNAL_STORAGE_Permis != PackageManager.PERMISSION_GRANTED){
            if(!permis.equals("")){
                permis+= ";"+Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }else{
                permis = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED){
            if(!permis.equals("")){
                permis+= ";"+Manifest.permission.ACCESS_COARSE_LOCATION;
            }else{
                permis = Manifest.permission.ACCESS_COARSE_LOCATION;
            }
        }
        if(permis.equals("")){
            return;
        }
        String[] split = permis.split(";");

        ActivityCompat.requestPermissions(this, split, REQUEST_READ_PHONE_STATE);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_READ_PHONE_STATE:
                // Only grantResults[0] is checked, the first name in request order. Example: phone
                // state granted and location denied logs a grant, and isPermission stays true.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("ywj", "onRequestPermissionsResult REQUEST_READ_PHONE_STATE PERMISSION_GRANTED");
                } else {
                    Toast.makeText(this, "权限已被用户拒绝", Toast.LENGTH_SHORT).show();
                    isPermission = false;
                }

                // Runs initUM once after the startup request, then clears the flag so later
                // results do not run it again.
                if(!AFApplication.getInstance().isCJPack() && isPermissionRequested){
                    isPermissionRequested = false;
                    AFApplication.getInstance().initUM();
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // The other two codes only log the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("ywj", "REQUEST_WRITE_EXTERNAL_STORAGE:true");
                } else {
                    Log.i("ywj", "权限已被用户拒绝");
                }
                break;
            case REQUEST_ACCESS_COARSE_LOCATION:
                //粗略定位
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("ywj", "REQUEST_ACCESS_COARSE_LOCATION:true");
                } else {
                    Log.i("ywj", "权限已被用户拒绝");
                }
                break;
            default:
                break;
        }
        // The script hears setPermissionEnd only after JS_removeLoginIMG has cleared islogin.
        if(!islogin){
            nativeAndroid.callExternalInterface("setPermissionEnd", "");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Preferences file name and key used by updateSplashAdID and getSplashAdID.
     */
    private String SPLASH_ADID = "SPLASH_ADID"; //Splash广告ID
    private String SPLASH_ID = "splashId"; //Splash ID标签
    /**
     * Stores the level as a string under lvNum in the LEVEL_NUMBER file; commit writes
     * synchronously.
     */
    private void updatePlayerLv(int lv)
    {
        final String LEVEL_NUMBER = "LEVEL_NUMBER";
        final String LV_NUM = "lvNum";
        SharedPreferences sharedPreferences = context.getSharedPreferences(LEVEL_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String levelStr = Integer.toString(lv);
        editor.putString(LV_NUM, levelStr);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored or the stored text does not parse.
     */
    private int getPlayerLv()
    {
        int levelNum = 0;
        try
        {
            final String LEVEL_NUMBER = "LEVEL_NUMBER";
            final String LV_NUM = "lvNum";
            SharedPreferences sharedPreferences = context.getSharedPreferences(LEVEL_NUMBER, Context.MODE_PRIVATE);
            String levelStr = sharedPreferences.getString(LV_NUM, "");
            if (levelStr != "")
            {
                levelNum = Integer.parseInt(levelStr);
            }
        }
        catch (Exception e)
        {
            Log.i("", "Exception " + e.toString());
        }
        return levelNum;
    }

    public void updateSplashAdID(String splashAdId)
    {
        // Persisted synchronously, so getSplashAdID on the next launch finds it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPLASH_ADID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SPLASH_ID, splashAdId);
        editor.commit();
    }


    /**
     * Returns "" when nothing is stored or reading fails, which sends onCreate to the
     * serverList.json fallback.
     */
    private String getSplashAdID()
    {
        String splashAdId = "";
        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SPLASH_ADID, Context.MODE_PRIVATE);
            String storedId = sharedPreferences.getString(SPLASH_ID, "");
            if (!storedId.equals(""))
            {
                splashAdId = storedId;
            }
        }
        catch (Exception e)
        {
            Log.i("", "Exception " + e.toString());
        }
        return splashAdId;
    }

    /**
     * Give code outside the activity the express and banner containers from the layout.
     */
    public FrameLayout getmExpressContainer(){
        return mExpressContainer;
    }
    public FrameLayout getmBannerContainer(){
        return mBannerContainer;
    }

    public void updateShowAdTime(){
        showAdTime = System.currentTimeMillis();
    }


    /**
     * Starts TopOnSplash with the id and a type: "101" after the login image is removed, "102" on
     * return from the background. The CJ package and an empty id start nothing.
     */
    private void gotoTopOnSplashAd(String type) {
        if(AFApplication.getInstance().isCJPack()){
            return;
        }
        if(!splashAdID.equals("")){
            Intent intentSplash = new Intent(this, TopOnSplash.class);
            intentSplash.putExtra("splash_rit", splashAdID);
            intentSplash.putExtra("splash_type", type);
            startActivity(intentSplash);
        }
    }

    /**
     * The activity only stores and returns this flag.
     */
    public boolean getIsFirstLoad(){
        return mIsFirstLoad;
    }

    public void setIsFirstLoad(boolean isFirst){
        mIsFirstLoad = isFirst;
    }

    /**
     * Scans running app processes for this pid and returns its name, or "" if no entry matches.
     */
    public String getProcessName() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
        {
            if (process.pid == android.os.Process.myPid())
            {
                return process.processName;
            }
        }
        return "";
    }

    public void adShowlogForCq(String describe,int type){
        if(AFApplication.getInstance().isCQPack()) {//重庆联运SDK
            // With adDataReport "1", a click is reported only for type 1 on the one channel id
            // checked; with any other value, including "", every call reports a click. Outside the
            // CQ package nothing is sent.
            if(adDataReport.equals("1")){//广告数据不上报的状况
                if(type == 1){
                    if(AFApplication.getInstance().channelID.equals("ks_1210_5_hxqs")) {
                        MiniGameAPI.getInstance().adClick(MainActivity.this, mOpenId, mNickname, "1");
                    }
                }
            }else{//广告数据上报的状况
                MiniGameAPI.getInstance().adClick(MainActivity.this, mOpenId, mNickname,"1");
            }
        }
    }

    public String getOpenId(){
        return mOpenId;
    }

    public String getNickname(){
        return mNickname;
    }

    /**
     * Joins the asset's lines without line breaks, which keeps JSON valid; any failure is logged
     * and "" is returned.
     */
    private String getFromAssets(String fileName)
    {
        String jsonStr = "";
        try
        {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
            {
                result.append(line);
            }
            bufReader.close();
            jsonStr = result.toString();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * Reads and parses the asset again on every call. A missing key throws JSONException, which is
     * caught, and "" is returned; non-string values are stringified, so 123 becomes "123".
     */
    public String getServerListStr(String str){
        String jsStr = getFromAssets("game/resource/globleconfig/serverList.json");
        String data = "";
        if(!jsStr.equals("")){
            try {
                data = new JSONObject(jsStr).get(str).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(!data.equals("")){
                return data;
            }
        }
        return "";
    }

    /**
     * Reads openScreenAdId from the asset; if the key is missing or empty, splashAdID keeps its
     * current value.
     */
    private void getServerListSplashId(){
        String jsStr = getFromAssets("game/resource/globleconfig/serverList.json");
        String data = "";
        if(!jsStr.equals("")){
            try {
                data = new JSONObject(jsStr).get("openScreenAdId").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(!data.equals("")){
                splashAdID = data;
            }
        }
    }

    /**
     * @description 新版微信Api ，供其他外部使用
     */
    public static IWXAPI getIwxapi()
    {
        // Static access to the API object held by wxCollection.
        return wxCollection.getIwxapi();
    }

    public String getGameUserId() {
        return userId;
    }

    public void setGameUserId(String userId)
    {
        this.userId = userId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public long getShowAdTime(){
        return showAdTime;
    }

    public void setSplashAdID(String Id){
        splashAdID = Id;
    }


    public void setIsAd(){
        // Lets other code clear isAd so the next main activity start is judged only on elapsed
        // background time.
        isAd = false;
    }
    /**
     * True when the last activity to start was not the main one and not the skipped delegate
     * class.
     */
    private boolean isAd = false;

    //检查文件是否带有执行权限
    private static boolean isExecTab(String path) {
        // Runs "ls -l path" and checks index 3 of the first output line, the owner execute slot.
        // Example: "-rwxr-xr-x" has 'x' and returns true, "-rw-r--r--" returns false; no output or
        // an IOException also gives false.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.length() >= 4) {
                char flag = line.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The child process is destroyed on every path, including after an exception.
                process.destroy();
            }
        }
        return false;
    }

    private void getOaid(){
        // The listener stores the OAID only when the supplier exists and reports support; the
        // returned code is logged at once, and the callback may arrive later.
        int cert = MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                if (_supplier != null) {
                    if (_supplier.isSupported()) {
                        newOaid = _supplier.getOAID();
                    }
                }
            }
        });

        String msgE="";
        // Each listed return code is paired with its log text; any other code is logged alone.
        if(cert == 1008612) {
            msgE = "不支持的设备";
        } else if(cert == 1008613) {
            msgE = "加载配置文件出错";
        } else if(cert == 1008611) {
            msgE = "不支持的设备厂商";
        } else if(cert == 1008614) {
            msgE = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (cert == 1008615) {
            msgE = "反射调用出错";
        }else{
            msgE = "";
        }
        Log.d("ywj", "return value: " + String.valueOf(cert)+msgE);
    }

    /**
     * Returns "" for a null context but null when the connection info cannot be read, so callers
     * must treat both as "no MAC"; getAppID does. A non-empty result is uppercased.
     */
    public static String getMacDefault(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    public static String getMacAddress() {

        String macSerial = null;
        String str = "";
        try {
            // Reads the wlan0 address file through a shell command and returns the first line
            // trimmed, or null if there is no output or an IOException occurs.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while (null != str) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    private static String getMacFromHardware() {
        try {
            // Only the wlan0 interface is used; if it is missing or has no hardware address, null
            // is returned.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, then the trailing
                    // colon is removed, so bytes 0x0A, 0x1B give "0A:1B".
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private String getMac(Context context) {
        String mac = "";
        // < 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getMacFromHardware();
        }
        return mac;
    }
}
