/*
 * Converts an ARGB Bitmap once, in the constructor, into one grey byte per pixel. getRow and
 * getMatrix then serve ZXing from that array.
 */
package com.dalvonor.healthy.qrcode2;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把一张 Bitmap 转成 ZXing 解码用的灰度数据。
 */
public class BitmapLuminanceSource extends LuminanceSource {
    /**
     * One grey byte per pixel, row by row.
     */
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills this with packed ARGB ints, row by row, width values per row.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // The alpha byte is ignored. For example, 0xFF336699 gives (51 + 2*102 + 153) / 4 =
            // 102.
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            // 常用的灰度公式，G 的权重取两份
            luminances[i] = (byte) ((r + 2 * g + b) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y*width; with width 640, row 2 begins at 1280. A passed row buffer is
        // reused when it is long enough.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // This returns the internal array itself, so a caller's writes change later getRow
        // results.
        return luminances;
    }
}
