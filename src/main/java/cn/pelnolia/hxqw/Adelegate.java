/*
 * Gives the ad code two strings: the current epoch time in milliseconds as text, and
 * GetDeviceIDUtensil's ID for MainActivity's instance.
 */
package cn.pelnolia.hxqw;

import cn.pelnolia.hxqw.uitls.GetDeviceIDUtensil;

/**
 * 广告用的字符串（原为 JNI 方法，现不带 native 库）
 */
public class Adelegate
{
    //激励视频的自定义数据：当前时间
    public static String getStringFromTime()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    //广告上报用的设备ID
    public static String getStringFromJni()
    {
        return GetDeviceIDUtensil.getUniqueId(MainActivity.getInstance());
    }
}
