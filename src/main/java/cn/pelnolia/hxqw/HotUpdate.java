/*
 * Decides on a background thread whether the game files need downloading and, if so, fetches and
 * unpacks them. doLoadGame reads the version JSON and passes forceUpdateUrl to the activity. It
 * then either tells the game nothing changed, or unzips hotUpdateUrl into gamePath, records the
 * version and restarts the game on the UI thread. Any failure is only logged, so the game gets
 * neither message.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 热更新。versionJsonUrl 的版本文件: {"version": "...", "forceUpdateUrl": "..."}。
 * 已更新的版本记在 SharedPreferences "hotUpdate" 的 "gameVersion"；版本相同（且游戏目录还在）时通知游戏
 * JAVA_Update_NotUpdate，否则下载 hotUpdateUrl 的 zip 解压到 gamePath，记录版本后重启游戏。
 */
public class HotUpdate
{
    private static final String TAG = "HotUpdate";
    private static final String PREFERENCES = "hotUpdate";
    private static final String VERSION_KEY = "gameVersion";

    private final MainActivity activity;
    private final String gamePath;
    private final String hotUpdateUrl;
    private final String versionJsonUrl;

    public HotUpdate(MainActivity activity, String gamePath, String hotUpdateUrl, String versionJsonUrl)
    {
        this.activity = activity;
        this.gamePath = gamePath;
        this.hotUpdateUrl = hotUpdateUrl;
        this.versionJsonUrl = versionJsonUrl;
    }

    public void doLoadGame()
    {
        // Network and file work run off the UI thread; results come back through runOnUiThread
        // because the game interface and the game restart are driven from there.
        new Thread(() -> {
            try
            {
                // getString throws when "version" is missing, so such a file ends in the catch
                // without any update.
                JSONObject json = new JSONObject(readText(versionJsonUrl));
                String version = json.getString("version");
                activity.setForceUpdateUrl(json.optString("forceUpdateUrl"));
                SharedPreferences sp = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                // App 升级时 MainActivity 会删掉游戏目录，此时要重新下载
                if (version.equals(sp.getString(VERSION_KEY, "")) && new File(gamePath).isDirectory())
                {
                    Log.i(TAG, "not update, version " + version);
                    activity.runOnUiThread(() -> MainActivity.nativeAndroid.callExternalInterface("JAVA_Update_NotUpdate", ""));
                    return;
                }
                Log.i(TAG, "update to version " + version + " from " + hotUpdateUrl);
                unzip(open(hotUpdateUrl).getInputStream());
                // The version is saved only after the whole zip is unpacked, so a failed download
                // or unzip leaves the old version stored and the next launch tries again; commit
                // writes synchronously, which is acceptable off the UI thread.
                sp.edit().putString(VERSION_KEY, version).commit();
                activity.runOnUiThread(activity::runGameAfterHotUpdate);
            }
            catch (Exception e)
            {
                Log.e(TAG, "doLoadGame failed: " + e);
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private static String readText(String url) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(url).getInputStream(), "UTF-8")))
        {
            // Lines are joined without separators; the JSON parser does not need them.
            for (String line; (line = reader.readLine()) != null; )
            {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    //解压到游戏目录
    private void unzip(InputStream in) throws IOException
    {
        // The trailing separator stops a sibling folder such as "game2" from passing the prefix
        // test for "game". Each entry's canonical path must start with this root: an entry "../x"
        // under /d/game resolves to /d/x and throws, which aborts the update before the version is
        // saved.
        String root = new File(gamePath).getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in))
        {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
            {
                File file = new File(gamePath, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry " + entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here too, since a file entry may come before its
                // directory entry, or have none.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    for (int n; (n = zip.read(buf)) > 0; )
                    {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
