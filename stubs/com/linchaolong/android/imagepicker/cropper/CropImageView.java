/*
 * Stand-in for the image cropper's com.linchaolong.android.imagepicker.cropper.CropImageView (the image picker is
 * served by no registry): here only the two option types the app hands to CropImage.ActivityBuilder. The crop
 * screen itself is CropImageActivity.
 */
package com.linchaolong.android.imagepicker.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** Grid lines over the crop area. The crop screen draws none, so OFF is the one choice. */
    public enum Guidelines {
        OFF
    }

    /** RECTANGLE keeps the whole cropped rectangle; OVAL keeps the oval inside it, the corners transparent. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
