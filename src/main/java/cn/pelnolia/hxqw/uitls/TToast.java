/*
 * Shows short and long toasts on the given activity, and runs a one-shot vibration of a given
 * length on a Vibrator the caller supplies.
 */
package cn.pelnolia.hxqw.uitls;

import android.app.Activity;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

/**
 * Toast 与震动
 */
public class TToast<T>
{
    private final Activity activity;

    public TToast(Activity activity)
    {
        this.activity = activity;
    }

    public void showSToast(String msg)
    {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLToast(String msg)
    {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    //震动 ms 毫秒
    @SuppressWarnings("deprecation")
    public void effectVibration(Vibrator vibrator, long ms)
    {
        // From API 26 the vibration is a one-shot effect at default strength; older systems use
        // the deprecated millisecond call, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            vibrator.vibrate(ms);
        }
    }
}
