/*
 * Registers the app's default notification channel, named after app_name, when constructed; that
 * side effect is the whole job.
 */
package cn.pelnolia.hxqw.notifies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import cn.pelnolia.hxqw.MainActivity;
import cn.pelnolia.hxqw.R;

/**
 * 通知栏：创建 App 的通知渠道
 */
public class MyNotification
{
    private static final String CHANNEL_ID = "hxqw_default";

    public MyNotification(MainActivity activity)
    {
        // Notification channels exist only from Android 8.0 (API 26); on older systems the
        // constructor does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
