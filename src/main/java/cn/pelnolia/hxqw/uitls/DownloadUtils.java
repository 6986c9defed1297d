/*
 * Starts a system download as soon as the object is constructed; the object holds nothing
 * afterwards.
 */
package cn.pelnolia.hxqw.uitls;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * 用系统 DownloadManager 下载到 Download 目录，在通知中心显示进度
 */
public class DownloadUtils
{
    public DownloadUtils(Context context, String url, String fileName)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification shows progress and stays after the download ends.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once with an ID while the transfer runs in the system service; the ID
        // is only logged.
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Log.i("ywj", "download " + url + " as " + fileName + ", id=" + id);
    }
}
