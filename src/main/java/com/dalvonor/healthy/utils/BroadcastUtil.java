/*
 * Holds the action strings the app's components use to signal each other, and three helpers that
 * send implicit broadcasts through Context.sendBroadcast: one with the action alone, one with two
 * string extras, and one that asks the media scanner to index a file. None of the helpers sets a
 * package or component, so any receiver whose filter matches the action gets the intent.
 */
package com.dalvonor.healthy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class BroadcastUtil {
    /**
     * Most actions carry the app package as a prefix, and a receiver must register the exact
     * string, so changing a constant here breaks its pairing with every receiver that filters on
     * it.
     */
    public static final String ChangePagerIndexBroadcast = "com.dalvonor.healthy.ChangePagerIndexBroadcast";
    public static final String InsertDeviceDbBroadcast = "com.dalvonor.healthy.InsertDeviceDbBroadcast";
    public static final String DeleteDeviceSuccessBroadcast = "com.dalvonor.healthy.DeleteDeviceSuccessBroadcast";
    public static final String RenameConnectDeviceSuccessBroadcast = "com.dalvonor.healthy.RenameConnectDeviceSuccessBroadcast";
    public static final String SetDeviceCentigradeSuccessBroadcast = "com.dalvonor.healthy.SetDeviceCentigradeSuccessBroadcast";
    public static final String SetDeviceFahrenheitSuccessBroadcast = "com.dalvonor.healthy.SetDeviceFahrenheitSuccessBroadcast";
    public static final String SetDeviceCenOrFahFailedBroadcast = "com.dalvonor.healthy.SetDeviceCenOrFahFailedBroadcast";
    public static final String ChangeTemperatureNumberBroadcast = "com.dalvonor.healthy.changeTemperatureNumber";
    public static final String SendOrReceiverTemptureBroadcast = "com.dalvonor.healthy.SendOrReceiverTempture";
    public static final String AddFamilySuccessBroadcast = "com.dalvonor.healthy.AddFamilySuccessBroadcast";
    public static final String UpdateFamilySuccessBroadcast = "com.dalvonor.healthy.UpdateFamilySuccessBroadcast";
    public static final String DeleteFamilySuccessBroadcast = "com.dalvonor.healthy.DeleteFamilySuccessBroadcast";
    public static final String DownloadFamilyFinishBroadcast = "com.dalvonor.healthy.DownloadFamilyFinishBroadcast";
    public static final String GetDeviceBatteryLevelBroadcast = "com.dalvonor.healthy.GetDeviceBatteryLevelBroadcast";
    /**
     * These two values have no package prefix, unlike most constants here, and a filter must match
     * them exactly as written.
     */
    public static final String SetGridBrocast = "SetGridBrocast";
    public static final String DelGridBrocast = "DelGridBrocast";
    public static final String ShowRemindShutdownDialogBrocast = "com.dalvonor.healthy.ShowRemindShutdownDialogBrocast";
    public static final String SendAutoShutdownOrderSuccessBrocast = "com.dalvonor.healthy.SendAutoShutdownOrderSuccessBrocast";
    public static final String DisConnectDeviceBroadcast = "com.dalvonor.healthy.DisConnectDeviceBroadcast";
    public static final String ConnectSuccessBroadcast = "com.dalvonor.healthy.ConnectSuccessBroadcast";
    public static final String ConnectFailBroadcast = "com.dalvonor.healthy.ConnectFailBroadcast";
    public static final String InstallApkBrocast = "com.dalvonor.healthy.InstallApkBrocast";
    public static final String DownloadOtaZipSuccessBrocast = "com.dalvonor.healthy.DownloadOtaZipSuccessBrocast";
    public static final String DownloadOtaZipFailBrocast = "com.dalvonor.healthy.DownloadOtaZipFailBrocast";
    public static final String GetLocationSuccessBrocast = "com.dalvonor.healthy.GetLocationSuccessBrocast";

    public static final String SendOrReceiverTemper = "SendOrReceiverTemper";

    /**
     * Sends an intent carrying only the action, so receivers learn that the event happened but get
     * no data with it.
     */
    public static void sendBrocast(Context context, String brocastAction) {
        Intent intent = new Intent();
        intent.setAction(brocastAction);
        context.sendBroadcast(intent);
    }

    /**
     * Both pairs go in as String extras before sending; if key1 equals key2 the second value
     * replaces the first, and receivers read them with getStringExtra.
     */
    public static void sendBrocastPutValue(Context context, String brocastAction, String key1, String value1, String key2, String value2) {
        Intent intent = new Intent();
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        intent.setAction(brocastAction);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播更新MediaStore
     *
     * @param context
     * @param filePath
     */
    public static void sendRefreshBroadcast(Context context, String filePath) {
        // The scan-file action takes its target from the intent data, so the path is wrapped as a
        // file: scheme URI through Uri.fromFile.
        Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        updateIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(updateIntent);
    }
}
