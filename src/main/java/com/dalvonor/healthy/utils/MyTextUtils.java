package com.dalvonor.healthy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Checks on input text, temperature unit conversions and hex helpers for the device protocol.
 */
public class MyTextUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    private static final BigDecimal NINE_FIFTHS = new BigDecimal("1.8");
    private static final BigDecimal THIRTY_TWO = new BigDecimal("32");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Digits only, at least one.
     */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    /**
     * ℃ to ℉ as a plain number with one decimal, e.g. 37 gives "98.6".
     */
    public static String centigradeToFahrenheit(double centigrade) {
        return BigDecimal.valueOf(centigrade).multiply(NINE_FIFTHS).add(THIRTY_TWO)
                .setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * ℃ to ℉ rounded to one decimal, e.g. 36.5f gives 97.7f.
     */
    public static float centigradeToFahrenheitF(float centigrade) {
        return Float.parseFloat(centigradeToFahrenheit(centigrade));
    }

    /**
     * ℉ to ℃ as a plain number with one decimal, e.g. 98.6 gives "37.0".
     */
    public static String fahrenheitToCentigrade(double fahrenheit) {
        return BigDecimal.valueOf(fahrenheit).subtract(THIRTY_TWO)
                .divide(NINE_FIFTHS, 1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Upper-case hex, two digits per byte, no separators: {0xA1, 0x05} gives "A105".
     */
    public static String bytesArrayToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Hex text in either case to bytes, two digits per byte: "A40423cb" gives {A4, 04, 23, CB}.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static int hexToInt(String hex, int radix) {
        return Integer.parseInt(hex, radix);
    }

    /**
     * Left-pads text with '0' up to length: (2, "7") gives "07". Longer text is returned as is.
     */
    public static String changeStringFormat(int length, String text) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }
}
