/*
 * Shows a consent dialog whose message contains two tappable titles, each opening
 * UseTermsActivity, and reports the user's choice through a Handler supplied by the caller.
 * onCreate inflates the layout and then calls initView, which wires the two buttons and finally
 * calls setTextStyle to build the styled message. A tap on either button closes the dialog and
 * posts DIALOG_ARGEE or DIALOG_NONUSE to that Handler as an empty message.
 */
package com.dalvonor.healthy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.activity.UseTermsActivity;

//协议和使用说明
public class ArgeementDialog extends Dialog implements View.OnClickListener{

    /**
     * Used both to read string resources and to start the activity from the two link spans.
     */
    private Context mContext;
    private TextView mArgeeTv;
    private TextView mNonuseTv;
    private TextView mMsgTv;
    /**
     * Receives the result message on each button tap, so it must be non-null before either button
     * is clicked.
     */
    private Handler mHandler;

    public ArgeementDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agre);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById looks the views up in the inflated
     * layout; setTextStyle runs last because it needs mMsgTv.
     */
    private void initView() {
        mArgeeTv = findViewById(R.id.dialog_argee);
        mNonuseTv = findViewById(R.id.dialog_nonuse);
        mMsgTv = findViewById(R.id.dialog_msg);
        mArgeeTv.setOnClickListener(this);
        mNonuseTv.setOnClickListener(this);
        setTextStyle();
    }


    private void setTextStyle() {
        // The message is built as a SpannableStringBuilder so that each bracketed title inside it
        // can carry a click span, an underline-clearing span and a colour span.
        SpannableStringBuilder textSpan = new SpannableStringBuilder();
        String msgStr = mContext.getString(R.string.dialog_privacy_msg);
        // Both bracketed titles must appear verbatim in dialog_privacy_msg; if indexOf finds no
        // match it returns -1, and setSpan throws on the negative start.
        String msgUseTerms = "《"+mContext.getString(R.string.use_terms)+"》";
        String msgPrivacy = "《"+mContext.getString(R.string.use_privacy)+"》";
        textSpan.append(msgStr);

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UseTermsActivity.class);
                mContext.startActivity(intent);
            }
        };

        // Opens the same activity as termsSpan but adds the privacy title and body as the "title"
        // and "msg" extras, while termsSpan sends no extras.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UseTermsActivity.class);
                intent.putExtra("title",mContext.getString(R.string.use_privacy));
                intent.putExtra("msg",mContext.getString(R.string.use_privacy_msg));
                mContext.startActivity(intent);
            }
        };
        // The end index is the start plus the bracketed length. For example, if use_terms is
        // "Terms" and 《Terms》 begins at index 5, the span covers 5 to 12.
        textSpan.setSpan(termsSpan,msgStr.indexOf(msgUseTerms),msgStr.indexOf(msgUseTerms)+msgUseTerms.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(privacySpan,msgStr.indexOf(msgPrivacy),msgStr.indexOf(msgPrivacy)+msgPrivacy.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mMsgTv.setText(textSpan);
        // When drawn over a title range, each of these clears the underline flag and sets the
        // colour to the paint's linkColor.
        NoUnderlineSpan termsUnderSpan = new NoUnderlineSpan();
        NoUnderlineSpan privacyUnderSpan = new NoUnderlineSpan();
        // The INCLUSIVE_EXCLUSIVE versus EXCLUSIVE_EXCLUSIVE flags matter only when text is
        // inserted at a span edge, and the builder is not edited after this point.
        textSpan.setSpan(termsUnderSpan,msgStr.indexOf(msgUseTerms),msgStr.indexOf(msgUseTerms)+msgUseTerms.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(privacyUnderSpan,msgStr.indexOf(msgPrivacy),msgStr.indexOf(msgPrivacy)+msgPrivacy.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan termsSpanColor = new ForegroundColorSpan(Color.parseColor("#007FE2"));
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#007FE2"));
        textSpan.setSpan(termsSpanColor,msgStr.indexOf(msgUseTerms),msgStr.indexOf(msgUseTerms)+msgUseTerms.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(privacyColor,msgStr.indexOf(msgPrivacy),msgStr.indexOf(msgPrivacy)+msgPrivacy.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it, taps on
        // the titles do nothing.
        mMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the text again so the view receives the builder with all six spans, including those
        // added after the earlier setText.
        mMsgTv.setText(textSpan);
    }


    @Override
    public void onClick(View view) {
        // The dialog is dismissed before any message is posted. A click from a view other than the
        // two buttons only dismisses.
        dismiss();
        switch (view.getId()){
            case R.id.dialog_argee:
                mHandler.sendEmptyMessage(DIALOG_ARGEE);
                break;
            case R.id.dialog_nonuse:
                mHandler.sendEmptyMessage(DIALOG_NONUSE);
                break;
        }
    }

    /**
     * Values carried in Message.what by the empty messages that onClick posts.
     */
    public static final int DIALOG_ARGEE = 0x01;
    public static final int DIALOG_NONUSE = 0x02;

    /**
     * An underline span whose draw step turns underlining off and paints the text in the
     * TextPaint's linkColor.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
