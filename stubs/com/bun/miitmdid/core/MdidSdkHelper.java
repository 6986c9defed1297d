/*
 * Stand-in for the MSA OAID SDK: the OAID is a UUID derived from the device's ANDROID_ID and
 * model, given through the listener at once; InitSdk returns 1008614 (result in the callback).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdk";
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Here the OAID is a UUID of ANDROID_ID plus the model, always reported as supported. The
        // MSA SDK reads it from the phone maker's service.
        final String oaid = UUID.nameUUIDFromBytes((androidId + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "InitSdk isLogOn=" + isLogOn + " oaid=" + oaid);
        listener.OnSupport(true, new IdSupplier() {
            public boolean isSupported() {
                return true;
            }

            public String getOAID() {
                return oaid;
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
