package com.dalvonor.healthy.utils;

import android.widget.EditText;

/**
 * Limits on what an EditText holds.
 */
public class EditTextUtil {

    /**
     * Cuts the text to at most digits decimals, e.g. "0.456" becomes "0.45" with 2. The text is
     * changed only when it has too many, so calling this from a TextWatcher doesn't loop.
     */
    public static void keepTwoDecimals(EditText editText, int digits) {
        String text = editText.getText().toString();
        int point = text.indexOf('.');
        if (point >= 0 && text.length() - point - 1 > digits) {
            editText.setText(text.substring(0, point + digits + 1));
            editText.setSelection(editText.getText().length());
        }
    }
}
