/*
 * Stand-in for the image cropper's com.linchaolong.android.imagepicker.cropper.CropImage (the image picker is
 * served by no registry): the ActivityBuilder that ImagePicker.Callback.cropConfig fills in, which makes the intent
 * for CropImageActivity.
 */
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    static final String EXTRA_ASPECT_X = "crop.aspectX";
    static final String EXTRA_ASPECT_Y = "crop.aspectY";
    static final String EXTRA_WIDTH = "crop.width";
    static final String EXTRA_HEIGHT = "crop.height";
    static final String EXTRA_OVAL = "crop.oval";

    private CropImage() {
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int aspectX;
        private int aspectY;
        private int width;
        private int height;

        /** Crops the picture at source; with no aspect ratio set, the whole picture is kept. */
        public ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** The crop screen centres the crop and takes no gestures, so there is nothing to switch. */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        /** The crop screen draws no guidelines (OFF is the one choice). */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        /** The result is scaled down to fit within width x height pixels (never up). */
        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The crop is the largest centred area with this width-to-height ratio. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .setData(source)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY)
                    .putExtra(EXTRA_WIDTH, width)
                    .putExtra(EXTRA_HEIGHT, height)
                    .putExtra(EXTRA_OVAL, cropShape == CropImageView.CropShape.OVAL);
        }
    }
}
