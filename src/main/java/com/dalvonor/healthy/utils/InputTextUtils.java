/*
 * Compares text from EditText fields, trimming the typed value before any comparison.
 */
package com.dalvonor.healthy.utils;

import android.widget.EditText;

/**
 * 输入框工具类
 *
 */

public class InputTextUtils {

    public static boolean checkEditTextCheckCode(EditText et, String resp) {
        boolean isTrue = false;
        // An expected code that is null or empty never matches, even against an empty field;
        // otherwise the match is exact and case-sensitive.
        if (resp == null || resp.isEmpty()) {
            return false;
        }
        if (resp.equals(et.getText().toString().trim())) {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 检测两个密码是否相同
     *
     * @param et1
     * @param et2
     * @return
     */
    public static boolean check2PasswordIsEquals(EditText et1, EditText et2) {
        // Two blank fields count as equal here.
        if (et1.getText().toString().trim().equals(et2.getText().toString().trim())) {
            return true;
        }
        return false;
    }
}
