package com.example.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.example.customView.R;

/**
 * A small "loading" dialog: a spinner and a short text. cancelable decides whether the back key
 * closes it; touching outside never does.
 */
public class RLoadingDialog extends Dialog {

    public RLoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.RLoadingDialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rloading);
    }
}
