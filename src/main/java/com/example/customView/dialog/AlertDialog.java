/*
 * Wraps a Dialog around an inflated alert layout: builder() must be called first, since every
 * setter works on the views it finds; the setters then change the title, reveal the text field and
 * make the buttons visible with their handlers, and show() displays it.
 */
package com.example.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.customView.R;

/**
 * A centred dialog with a title, an optional text field (setEditView) and up to two buttons.
 * Each button closes the dialog after calling its listener; the positive button's listener also
 * gets the text field.
 * Usage: new AlertDialog(ctx).builder().setTitle(..).setEditView().setNegativeButton(..)
 * .setOnItemClickListener(..); then show().
 */
public class AlertDialog {

    public interface OnItemClickListener {
        /**
         * Gets the tapped button and the text field, so the caller can read what was typed.
         */
        Void onItemClick(View view, EditText editText);
    }

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private EditText editText;
    private Button btnNeg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_edit, null);
        txtTitle = view.findViewById(R.id.txt_alert_title);
        editText = view.findViewById(R.id.et_alert_edit);
        btnNeg = view.findViewById(R.id.btn_alert_neg);
        btnPos = view.findViewById(R.id.btn_alert_pos);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setEditView() {
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setText(text);
        // Calling this again replaces the earlier handler; a null listener leaves a button that
        // only closes the dialog.
        btnNeg.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Runs after the listener, so a listener that throws leaves the dialog open.
            dialog.dismiss();
        });
        return this;
    }

    public AlertDialog setOnItemClickListener(String text, final OnItemClickListener listener) {
        btnPos.setVisibility(View.VISIBLE);
        btnPos.setText(text);
        btnPos.setOnClickListener(v -> {
            if (listener != null) {
                // The field is passed whether or not setEditView made it visible.
                listener.onItemClick(v, editText);
            }
            // Dismisses after the listener returns, so the listener can still read the field's
            // text.
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
