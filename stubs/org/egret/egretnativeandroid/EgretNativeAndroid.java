/*
 * Stand-in for the Egret native engine (the host that runs the game's script). It keeps the
 * config as set, holds the external interfaces registered by name, keeps and logs every message
 * the app sends to the game, and lets the game's side call an interface by name (callFromGame),
 * as the game's script would. It renders nothing: the game view is an empty black frame.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** Every message sent to the game, oldest first, as {name, message}. */
    public final List<String[]> sent = new ArrayList<>();
    public String gameUrl;
    public boolean running;
    public boolean paused;
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        // Always true in this stub, while Egret's check tests whether the device supports the
        // OpenGL ES version it needs.
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " preloadPath=" + config.preloadPath);
        gameUrl = url;
        running = true;
        // Loads nothing from url and gives an empty black frame, while Egret's engine loads and
        // renders the game there.
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        // Only logs and records the message, while Egret passes it on to the game's script.
        Log.i(TAG, "to game: " + name + " " + message);
        sent.add(new String[] {name, message});
    }

    /** The game's side: runs the interface registered under name; false when there is none. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
        running = false;
    }

    public void pause() {
        Log.i(TAG, "pause");
        paused = true;
    }

    public void resume() {
        Log.i(TAG, "resume");
        paused = false;
    }
}
