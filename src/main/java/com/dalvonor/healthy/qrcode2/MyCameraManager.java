/*
 * Turns the flash torch on or off through CameraManager.setTorchMode for the first listed camera
 * id, without opening a camera device. A single lazily created instance is shared.
 */
package com.dalvonor.healthy.qrcode2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class MyCameraManager {

    private Context context;
    private static MyCameraManager instance;
    public MyCameraManager(Context context) {
        this.context = context;
    }
    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static MyCameraManager getInstance(Context context){
        if(null == instance){
            instance = new MyCameraManager(context);
        }
        return instance;
    }

    /**
     * 打开闪光灯
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void openLight(Context context,CameraManager cameraManager){
        try {
            //第一个是摄像头id第二个是开关
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭闪光灯
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void closeLight(Context context,CameraManager cameraManager){
        try {
            //第一个是摄像头id第二个是开关
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

}
