/*
 * Camera2 drives a two-phase barcode scan that hands the first decoded text back to the calling
 * activity. The surface callback picks a JPEG size and opens the camera on a background
 * HandlerThread. The device callback then creates a session over the preview surface and the
 * ImageReader. The session's capture callbacks move between a preview-only phase and a phase that
 * also captures stills. All callbacks share requestBuilder, msession and handler, and
 * requestBuilder is rebuilt several times, so isOpenLight is copied onto each new builder through
 * openOrCloseLight.
 */
package com.dalvonor.healthy.qrcode2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.qrcode.ViewfinderResultPointCallback;
import com.dalvonor.healthy.qrcode.ViewfinderView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Camera2 scanner. Camera "0" previews into the SurfaceView. Once autofocus reports
 * PASSIVE_FOCUSED, frames also go to imageReader as JPEG and are decoded with ZXing. A hit
 * returns its text as SCAN_RESULT and finishes the activity; a miss resets focus and the cycle
 * starts again.
 */
public class CaptureActivity2 extends Activity{

    /**
     * Its surface is a target of every request built here, so the camera is opened only after
     * surfaceCreated.
     */
    private SurfaceHolder holder;
    private CameraManager cameraManager;
    private String cameraId;
    private CameraDevice cameraDevice;
    private SurfaceView surfaceView;
    /**
     * Handler on the camera HandlerThread. Camera callbacks and the release in surfaceDestroyed
     * run on its looper.
     */
    private Handler handler;
    /**
     * Shared request builder. Callbacks mutate or replace it, and each new builder starts without
     * torch or reader target until those are set again.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Assigned from the first completed capture rather than from onConfigured. It is null until
     * then and again after surfaceDestroyed, and the torch click checks that.
     */
    private CameraCaptureSession msession;
    private ImageReader imageReader;
    /**
     * Last decoded frame, passed to getResultByteDate through this field rather than as an
     * argument.
     */
    private Bitmap bitmap;
    /**
     * Created on the first decode and reused, so the hints are set only once.
     */
    private MultiFormatReader multiFormatReader;
    private ViewfinderView viewfinderView;
    private Context mContext;
    private CameraCaptureSession lightSession;
    private ImageView iv_light;
    /**
     * Wanted torch state, kept apart from requestBuilder so it survives each replacement of the
     * builder.
     */
    private boolean isOpenLight = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scannercode);
        mContext = this;
        viewfinderView = findViewById(R.id.viewfinder_view);
        surfaceView = findViewById(R.id.preview_view);
        iv_light= findViewById(R.id.iv_light);
        holder = surfaceView.getHolder();

        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        cameraId = "0";

        iv_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The torch is a flash mode of the session's request, so a tap before the first
                // frame does nothing; light1 is shown for the on state.
                if (msession == null) {
                    return;
                }
                isOpenLight = !isOpenLight;
                if(isOpenLight){
                    iv_light.setImageResource(R.mipmap.light1);
                    openFlash();
                }else{
                    iv_light.setImageResource(R.mipmap.light0);
                    closeFlash();
                }
            }
        });

        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                /**
                 * maxImages==7--ImageReader缓存图片的个数
                 * ImageReader.acquireLatestImage()获取的图片缓存是有限度的，
                 *           如果超过了数量还没有调用image.close()方法，
                 *           就会抛异常或者接收不到图像数据
                 *
                 *ImageFormat.JPEG---使用这个返回的byte[]才可以生成bitmap
                 */
                // A size the camera does not offer for JPEG fails the session, so the offered size
                // nearest the view's area is used.
                Size size = new Size(surfaceView.getWidth(), surfaceView.getHeight());
                try {
                    // Example: a 1080x1920 view has area 2,073,600. Offered sizes 1280x720
                    // (921,600) and 1920x1080 (2,073,600) give differences of 1,152,000 and 0, so
                    // 1920x1080 is chosen. Because the comparison is strict, a tie keeps the
                    // earlier entry.
                    int area = size.getWidth() * size.getHeight();
                    Size[] sizes = cameraManager.getCameraCharacteristics(cameraId)
                            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
                    size = sizes[0];
                    for (Size s : sizes) {
                        if (Math.abs(s.getWidth() * s.getHeight() - area) < Math.abs(size.getWidth() * size.getHeight() - area)) {
                            size = s;
                        }
                    }
                } catch (CameraAccessException e) {
                    // On this exception size keeps the view's own width and height.
                    e.printStackTrace();
                }
                imageReader = ImageReader.newInstance(size.getWidth(),size.getHeight(),ImageFormat.JPEG,7);
                //创建子线程
                HandlerThread handlerThread = new HandlerThread("Camera2");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());

                try {
                    // The result arrives in MyDeviceStateCallBack.onOpened on handler's thread.
                    // openCamera throws SecurityException when the camera permission has not been
                    // granted.
                    cameraManager.openCamera(cameraId,new MyDeviceStateCallBack(),handler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases what surfaceCreated opened, on the camera thread once any frame in hand
                // is done; surfaceCreated opens it all again when the surface comes back.
                final CameraDevice camera = cameraDevice;
                final ImageReader reader = imageReader;
                final Handler cameraHandler = handler;
                cameraHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            camera.close();
                        }
                        msession = null;
                        reader.close();
                        // quitSafely lets messages already queued before this one finish before
                        // the looper stops.
                        cameraHandler.getLooper().quitSafely();
                    }
                });
            }
        });
    }

    /**
     * 拍摄的照片在回调中---通过byte[]数组解析结果
     */
    private void getResultByteDate() {
        // Precondition: bitmap is non-null; the only caller checks it before calling.
        Log.i("main", "getResultByteDate: 解析结果bitmap---"+bitmap.getByteCount()+"-------"+
                requestBuilder.get(CaptureRequest.FLASH_MODE));
        // Stays null when decoding throws. ZXing signals "no code found" with NotFoundException,
        // which the catch below absorbs.
        Result result = null;
        try {
            //初始化解码器，否则不能解码
            if(multiFormatReader==null){
                multiFormatReader = initMultiFormatReader();
            }
            result= multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("main", "getResultByteDate:获取出错了 "+e.getMessage()+"-------"+
                    requestBuilder.get(CaptureRequest.FLASH_MODE));
        }
        // Miss path, in two stages. First a repeating request cancels the AF trigger. Its first
        // completed frame stops it and submits a continuous-focus request with
        // MySessionCaptureCallBack, which waits for PASSIVE_FOCUSED again.
        if(result ==null){
            Log.i("main", "getResultByteDate: 3333333------------"+
                    requestBuilder.get(CaptureRequest.FLASH_MODE));

            // 重新聚焦
            try {
                // A fresh builder replaces the field; openOrCloseLight sets the torch on it again.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                openOrCloseLight();
                // Only the preview surface is targeted, so imageReader gets no frames until focus
                // adds it back.
                requestBuilder.addTarget(holder.getSurface());
                //取消手动聚焦触发
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

                Log.i("main", "getResultByteDate: 44444------------"+
                        requestBuilder.get(CaptureRequest.FLASH_MODE));
                msession.setRepeatingRequest(requestBuilder.build(),new CameraCaptureSession.CaptureCallback(){
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        //停止当前重复请求
                        try {
                            Log.i("main", "onCaptureCompleted: 555555-------"+
                                    requestBuilder.get(CaptureRequest.FLASH_MODE));
                            // Stops the cancel request after one frame so the cancel trigger is
                            // not sent repeatedly.
                            session.stopRepeating();
                            Log.i("main", "onCaptureCompleted: 666666-------"+
                                    requestBuilder.get(CaptureRequest.FLASH_MODE));
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A second new builder, without the cancel trigger. Torch state is
                            // again copied from isOpenLight.
                            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            openOrCloseLight();
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                        //Builder hold一个surface
                        requestBuilder.addTarget(holder.getSurface());
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        try {
                            Log.i("main", "onCaptureCompleted: 77777-------"+
                                    requestBuilder.get(CaptureRequest.FLASH_MODE));
                            //重复请求,发送请求的意思
                            msession.setRepeatingRequest(requestBuilder.build(),new MySessionCaptureCallBack(),handler);
                            Log.i("main", "onCaptureCompleted: 88888-------"+
                                    requestBuilder.get(CaptureRequest.FLASH_MODE));
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                },handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }else{
            // The decoded text goes back to the caller as SCAN_RESULT.
            Log.i("main", "handleMessage: 得出扫描结果---@@@@@@@@@@----"+result.getText());
            //识别结果返回
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
            finish();
        }
    }

    /**
     * Changes only the builder; it takes effect when a request is next built from requestBuilder and
     * submitted.
     */
    private void openOrCloseLight() {
        if(isOpenLight){
            requestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH);
        }else{
            requestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF);
        }
    }

    /**
     * Device callback. onOpened is the only step that continues the chain.
     */
    class MyDeviceStateCallBack extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice camera) {
            // Kept so the miss path in getResultByteDate can build fresh requests from the same
            // device.
            cameraDevice = camera;
            try {
                //预览请求
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                openOrCloseLight();
                //Builder hold一个surface
                requestBuilder.addTarget(holder.getSurface());
                //创建会话，同时输出到预览surface和imageReader
                camera.createCaptureSession(Arrays.asList(holder.getSurface(),imageReader.getSurface()),new MySessionStateCallBack(),handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onDisconnected(CameraDevice camera) {
        }
        @Override
        public void onError(CameraDevice camera, int error) {
        }
    }

    class MySessionStateCallBack extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            //连续自动对焦
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            try {
                //重复请求,发送请求的意思
                session.setRepeatingRequest(requestBuilder.build(),new MySessionCaptureCallBack(),handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    }

    /**
     * Preview-phase capture callback. It watches autofocus state frame by frame and switches to
     * still capture once focus settles.
     */
    class MySessionCaptureCallBack extends CameraCaptureSession.CaptureCallback {
        @Override
        public void onCaptureCompleted(CameraCaptureSession csession, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(csession, request, result);
            // Refreshed on every frame. So the torch click works only after the first frame has
            // completed.
            msession = csession;

            // Some devices report no AF state. In that case the scan never moves past preview.
            if(result.get(CaptureResult.CONTROL_AF_STATE)==null){
                return;
            }
            // Only PASSIVE_FOCUSED triggers capture, the state continuous-picture AF reports when
            // the scene has settled.
            if(result.get(CaptureResult.CONTROL_AF_STATE) == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED){
                Log.i("main", "onCaptureCompleted: 聚焦完成------"+
                        requestBuilder.get(CaptureRequest.FLASH_MODE));

                // Both changes go onto the shared builder. From now on every repeating frame also
                // writes a JPEG into imageReader, until getResultByteDate replaces requestBuilder.
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,CaptureRequest.CONTROL_AF_TRIGGER_START);
                //会话接收数据
                requestBuilder.addTarget(imageReader.getSurface());
                try {
                    //重复捕获照片
                    csession.setRepeatingRequest(requestBuilder.build(),new CameraCaptureSession.CaptureCallback(){
                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                            super.onCaptureCompleted(session, request, result);
                            if (imageReader != null) {
                                // acquireLatestImage drops older buffered images and returns null
                                // when none has arrived yet, so early frames are skipped.
                                Image image = imageReader.acquireLatestImage();
                                if (image != null) {
                                    //停止捕获
                                    try {
                                        Log.i("main", "onCaptureCompleted: imge--停止捕捉-前前前---"+
                                                requestBuilder.get(CaptureRequest.FLASH_MODE));
                                        // Stops after the first image so no further JPEGs pile up
                                        // in the reader while this one is decoded.
                                        csession.stopRepeating();
                                        Log.i("main", "onCaptureCompleted: imge--停止捕捉-后后后---"+
                                                requestBuilder.get(CaptureRequest.FLASH_MODE));
                                    } catch (CameraAccessException e) {
                                        e.printStackTrace();
                                        Log.e("main", "onCaptureCompleted: 捕捉出错"+e.getMessage()+"------"+
                                                requestBuilder.get(CaptureRequest.FLASH_MODE));
                                    }
                                    Log.i("main", "onCaptureCompleted: 222222222---"+
                                            requestBuilder.get(CaptureRequest.FLASH_MODE));
                                    /**
                                     * 获取每一帧图像的byte[]
                                     */
                                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                                    // A JPEG image has one plane holding the compressed bytes,
                                    // which BitmapFactory can decode directly.
                                    byte[] data = new byte[buffer.remaining()];
                                    buffer.get(data);
                                    // Closed as soon as the bytes are copied, which frees the
                                    // reader slot before the slower decode.
                                    image.close();
                                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    // decodeByteArray returns null for bytes it cannot decode;
                                    // then getResultByteDate is not called.
                                    if(bitmap!=null){
                                        getResultByteDate();
                                    }
                                }

                            }else{
                                bitmap = null;
                                Log.i("main", "onCaptureCompleted:image==nulll ");
                            }
                        }
                    },handler);

                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    Log.e("main", "onCaptureCompleted:发生错误-----"+e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the decoder once. It accepts the one-D, QR and Data Matrix format groups from
     * DecodeFormatManager, reads text as UTF8, and reports candidate points through a callback
     * built from viewfinderView.
     */
    private MultiFormatReader initMultiFormatReader() {
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        // 解码的参数
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        // 可以解析的编码类型
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        if (decodeFormats.isEmpty()) {
            // 这里设置可扫描的类型
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // 设置字符编码格式为UTF8
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        // ZXing calls this hint's callback with points it finds while decoding, before any result.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        // 设置解析配置参数
        multiFormatReader.setHints(hints);
        return multiFormatReader;
    }

    //打开闪光灯
    private void openFlash(){
        // Sets the torch on the shared builder and resubmits, so the change shows on the next
        // frame. The null handler delivers callbacks on the calling thread's looper.
        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        CaptureRequest request = requestBuilder.build();
        try {
            // Replaces the running repeating request and its callback with
            // MySessionCaptureCallBack.
            msession.setRepeatingRequest(request, new MySessionCaptureCallBack(),null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    //关闭闪光灯
    private void closeFlash(){
        // Same as openFlash with the flash off. The shared builder keeps this value until it is
        // replaced.
        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        CaptureRequest request = requestBuilder.build();
        try {
            msession.setRepeatingRequest(request, new MySessionCaptureCallBack(),null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

}
