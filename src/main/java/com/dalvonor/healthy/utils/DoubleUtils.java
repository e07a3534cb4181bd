package com.dalvonor.healthy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提供精确的小数位四舍五入处理。
 *
 */
public class DoubleUtils {

    /**
     * 精确除法结果小数点的位数，默认是2
     */
    private static final Integer DEF_DIV_SCALE = 2;

    /**
     * 精确加法运算
     *
     * @param v1
     * @param v2
     * @return 两个参数的和
     */
    public static Double add(Double v1, Double v2) {
        // Double.toString gives the short decimal form, so add(0.1, 0.2) returns 0.3 and not
        // 0.30000000000000004. Null arguments throw on unboxing. NaN and infinities throw
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 精确减法运算
     * v1减去v2
     * @param v1
     * @param v2
     * @return 两个参数的差
     */
    public static double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 精确乘法运算
     *
     * @param v1
     * @param v2
     * @return 两个参数的积
     */
    public static Double mul(Double v1, Double v2) {
        java.math.BigDecimal b1 = new java.math.BigDecimal(Double.toString(v1));
        java.math.BigDecimal b2 = new java.math.BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * （相对）精确除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @return 两个参数的商
     */
    public static Double divide(Double v1, Double v2) {
        return divide(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * （相对）精确除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static Double divide(Double v1, Double v2, Integer scale) {
        // A scale of 0 is allowed. A zero divisor makes BigDecimal throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        java.math.BigDecimal b1 = new java.math.BigDecimal(Double.toString(v1));
        java.math.BigDecimal b2 = new java.math.BigDecimal(Double.toString(v2));
        // HALF_UP at scale 2 turns divide(1.0, 8.0) = 0.125 into 0.13.
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 提供（相对）精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        java.math.BigDecimal b = new java.math.BigDecimal(Double.toString(v));
        java.math.BigDecimal one = new java.math.BigDecimal("1");
        // Dividing by one only sets the scale. round(2.345, 2) gives 2.35 because the string form
        // is exact.
        return b.divide(one, scale, RoundingMode.HALF_UP).doubleValue();
    }

}
