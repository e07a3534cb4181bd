/*
 * Stand-in for com.linchaolong.android.imagepicker.ImagePicker, which no registry serves: picks a picture from the
 * camera (MediaStore.ACTION_IMAGE_CAPTURE into a file), the gallery (ACTION_GET_CONTENT image/*) or a chooser
 * offering both, then, with cropping on, crops it through CropImageActivity. The calling activity hands its
 * onActivityResult and onRequestPermissionsResult here; the callback hears onPickImage, then onCropImage.
 * The camera writes to <cache>/imagepicker/ through the app's FileProvider (authority <package>.myprovider),
 * whose paths file must list that folder.
 */
package com.linchaolong.android.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;

public class ImagePicker {
    private static final int REQUEST_CAMERA = 0x7A01;
    private static final int REQUEST_GALLERY = 0x7A02;
    private static final int REQUEST_CHOOSER = 0x7A03;
    private static final int REQUEST_CROP = 0x7A04;
    private static final int REQUEST_PERMISSION = 0x7A05;

    private CharSequence title = "选择图片";
    private boolean cropImage;
    private Callback callback;
    /** Where the camera writes the photo it takes. */
    private Uri cameraUri;
    /** The pick to start once the camera permission is granted. */
    private int waitingRequest;

    public static abstract class Callback {

        /** The picture picked (or taken). */
        public abstract void onPickImage(Uri imageUri);

        /** The cropped picture, a file:// Uri. */
        public abstract void onCropImage(Uri imageUri);

        /** Fills in how to crop, before the crop screen opens. */
        public abstract void cropConfig(CropImage.ActivityBuilder builder);

        /** The camera permission was refused; nothing was picked. */
        public abstract void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults);
    }

    /** Title of the gallery and chooser pickers. */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /** With cropping on, each picked picture goes to the crop screen. */
    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        start(activity, REQUEST_CAMERA);
    }

    public void startGallery(Activity activity, Callback callback) {
        this.callback = callback;
        start(activity, REQUEST_GALLERY);
    }

    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        start(activity, REQUEST_CHOOSER);
    }

    private void start(Activity activity, int request) {
        if (request != REQUEST_GALLERY
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            waitingRequest = request;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (request == REQUEST_GALLERY) {
            activity.startActivityForResult(Intent.createChooser(gallery, title), REQUEST_GALLERY);
            return;
        }
        File dir = new File(activity.getCacheDir(), "imagepicker");
        dir.mkdirs();
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".myprovider",
                new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (request == REQUEST_CAMERA) {
            activity.startActivityForResult(camera, REQUEST_CAMERA);
        } else {
            Intent chooser = Intent.createChooser(gallery, title).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            activity.startActivityForResult(chooser, REQUEST_CHOOSER);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        Uri picked;
        if (requestCode == REQUEST_CAMERA) {
            picked = cameraUri;
        } else if (requestCode == REQUEST_GALLERY) {
            picked = data == null ? null : data.getData();
        } else if (requestCode == REQUEST_CHOOSER) {
            // The gallery answers with the picture's Uri; the camera with nothing, having written to cameraUri.
            picked = data != null && data.getData() != null ? data.getData() : cameraUri;
        } else if (requestCode == REQUEST_CROP) {
            if (data != null && data.getData() != null) {
                callback.onCropImage(data.getData());
            }
            return;
        } else {
            return;
        }
        if (picked == null) {
            return;
        }
        callback.onPickImage(picked);
        if (cropImage) {
            CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder(picked);
            callback.cropConfig(builder);
            activity.startActivityForResult(builder.getIntent(activity), REQUEST_CROP);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || callback == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start(activity, waitingRequest);
        } else {
            callback.onPermissionDenied(requestCode, permissions, grantResults);
        }
    }
}
