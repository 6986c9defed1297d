/*
 * Turns ANDROID_ID and several Build fields into a name-based UUID string, so the same inputs give
 * the same 36-character ID on every call.
 */
package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一ID：由 ANDROID_ID 和 Build 信息生成（MD5 型 UUID）
 */
public class GetDeviceIDUtensil
{
    public static String getUniqueId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID enters the seed as the text "null".
        String seed = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
