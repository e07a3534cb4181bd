/*
 * Holds fixed groups of barcode formats (linear codes, QR, and Data Matrix) for any code that
 * needs them. The private constructor keeps it from being instantiated.
 */
package com.dalvonor.healthy.qrcode2;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * 扫码时可识别的码制分组：一维码、二维码（QR）和 Data Matrix。
 */
public final class DecodeFormatManager {

    /**
     * Each set is unmodifiable, so add or remove throws UnsupportedOperationException; copy it
     * before changing it. EnumSet keeps the enum order.
     */
    public static final Collection<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));

    public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE));

    public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.DATA_MATRIX));

    private DecodeFormatManager() {
    }
}
