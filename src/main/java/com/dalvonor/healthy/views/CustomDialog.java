/*
 * Builds a one-button message dialog: Builder keeps two message lines, the button text and a click
 * listener, and create inflates the layout, fills the three TextViews and wires the button. The
 * fields are read only when create runs, so setters called afterwards do not change a dialog
 * already built, and each create call returns a new dialog.
 */
package com.dalvonor.healthy.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvonor.healthy.R;

/**
 * A dialog with a title line, a message line and one button, built with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message1;
        private String message2;
        private String okText;
        /**
         * May stay null; the button then does nothing and the dialog stays open.
         */
        private DialogInterface.OnClickListener okListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage1(String message1) {
            this.message1 = message1;
            return this;
        }

        public Builder setMessage2(String message2) {
            this.message2 = message2;
            return this;
        }

        /**
         * The button's text and click listener; the listener gets the dialog and
         * DialogInterface.BUTTON_POSITIVE, and decides itself whether to dismiss it.
         */
        public Builder setTvBtnOkClick(String okText, DialogInterface.OnClickListener listener) {
            this.okText = okText;
            this.okListener = listener;
            return this;
        }

        /**
         * Builds the dialog without showing it.
         */
        public CustomDialog create() {
            // final so the button's click handler can pass this same dialog to the listener.
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_custom_dialog);
            TextView tv_message1 = (TextView) dialog.findViewById(R.id.tv_message1);
            TextView tv_message2 = (TextView) dialog.findViewById(R.id.tv_message2);
            TextView tv_btn_ok = (TextView) dialog.findViewById(R.id.tv_btn_ok);
            // An unset message is null, which TextView shows as empty text.
            tv_message1.setText(message1);
            tv_message2.setText(message2);
            tv_btn_ok.setText(okText);
            tv_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
