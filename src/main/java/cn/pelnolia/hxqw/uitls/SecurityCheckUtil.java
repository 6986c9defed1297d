/*
 * Guesses whether the app runs in an emulator from the Build fingerprint, model, manufacturer,
 * brand, device and product strings, returning 1 on a match and 0 otherwise.
 */
package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测
 */
public class SecurityCheckUtil
{
    //1 模拟器，0 真机
    public int check(Context context)
    {
        // Any single marker is enough; a device that matches none of them is reported as real.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
        return emulator ? 1 : 0;
    }
}
