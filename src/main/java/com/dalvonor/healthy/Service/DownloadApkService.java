/*
 * Holds the shared download directory as a public static path under external storage. The service
 * itself does no work, and onBind returns null, so it cannot be bound.
 */
package com.dalvonor.healthy.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

/**
 * 下载目录（应用更新包、生成的pdf）。DOWNLOAD_PATH以"/"结尾，在FileProvider的路径(res/xml/file_paths.xml)之内。
 */
public class DownloadApkService extends Service {
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/dalvonor/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
