package com.dalvonor.healthy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps from views, to bytes and into the phone's pictures.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Draws the view as it is laid out now onto a white bitmap. Null when the view has no size yet.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap as PNG file bytes.
     */
    public static byte[] getBytesArrayByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Saves the bitmap as a JPEG. With dirPath null it goes to the phone's Pictures (through
     * MediaStore from Android 10), otherwise into dirPath. fileName "" means a name from the
     * current time. Returns where it was saved, or null when there is no bitmap or saving failed.
     */
    public static String saveBitmapAsFile(Context context, Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null) {
            return null;
        }
        if (fileName == null || fileName.isEmpty()) {
            fileName = "IMG_" + MyDateUtils.getDateTimeNow("yyyyMMddHHmmss") + ".jpg";
        }
        if (dirPath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "saveBitmapAsFile: " + e.getMessage());
                return null;
            }
            return uri.toString();
        }
        File dir = dirPath == null
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : new File(dirPath);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapAsFile: " + e.getMessage());
            return null;
        }
        // Lets the gallery find the new picture.
        BroadcastUtil.sendRefreshBroadcast(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
