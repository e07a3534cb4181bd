/*
 * Static helpers that build three dialogs. createLoadingDialog returns an AlertDialog with a
 * message, and showing it is left to the caller. showFinishInfoDialog shows a confirm or cancel
 * prompt whose confirm button opens PersonalCenterActivity. showChoiceDetectionSiteDialog shows
 * three site buttons that only toast the chosen site. The two show methods call show() first, then
 * adjust the window's layout attributes for size and vertical offset.
 */
package com.dalvonor.healthy.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.activity.PersonalCenterActivity;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.PhoneUtils;

/**
 * description: 各种样式的dailog
 */
public class MySomeDialog {


    //创建LoadingDialog
    public static AlertDialog createLoadingDialog(Context context, String str, boolean isCancelable, boolean canceledOnTouchOutside) {
        // The view is inflated without a parent because the builder attaches it as the dialog's
        // content.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //宿主类，布局方式
        final View view = View.inflate(context, R.layout.layout_loading_dailog, null);
        TextView loadingText = view.findViewById(R.id.tv_message);
        // A null or empty message keeps the text already set in the layout.
        if (str != null && !str.isEmpty()) {
            loadingText.setText(str);
        }//设置显示文字
        builder.setView(view);
        builder.setCancelable(isCancelable);//设置按返回键是否可以取消
        final AlertDialog alertDialog = builder.create();
        // Outside-touch cancelling is set on the created dialog, not the builder, so it is applied
        // after create().
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);//设置当触屏时，是否取消对话框
        return alertDialog;
    }


    /**
     * 弹出个人基本信息是否完善的dialog
     */
    public static void showFinishInfoDialog(final Context context) {
        // Back can dismiss it but a touch outside cannot, so the user leaves either by a button or
        // by Back.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.layout_my_dailog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is dismissed before PersonalCenterActivity is started from the given
                // context.
                dialog.dismiss();
                //完善并更新个人基本信息
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                context.startActivity(intent);
            }
        });

        dialog.show();
        // Layout attributes are changed after show(). The window's attributes are read and written
        // back with a vertical offset of -200.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.y = -200;
        dialogWindow.setAttributes(lp);
    }


    /**
     * 弹出个人体温检测部位选择的dialog
     */
    public static void showChoiceDetectionSiteDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.layout_choice_detection_site);

        RelativeLayout relbtn_head = dialog.findViewById(R.id.relbtn_head);
        RelativeLayout relbtn_armpit = dialog.findViewById(R.id.relbtn_armpit);
        RelativeLayout relbtn_navel = dialog.findViewById(R.id.relbtn_navel);

        relbtn_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each site button only shows a centered toast with the site name. The dialog
                // stays open after a choice.
                MyToaskUtils.showCenterToask(context, "头部");
            }
        });
        relbtn_armpit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyToaskUtils.showCenterToask(context, "腋下");
            }
        });
        relbtn_navel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyToaskUtils.showCenterToask(context, "肚脐");
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        ((Activity) context).getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sizes follow the screen: on 1080 by 1920 the dialog becomes 810 wide and 1152 high, with
        // a vertical offset of -80.
        lp.height = (int) (PhoneUtils.getScreenHeight(context) * 0.6);   //设置Dialog高度
        lp.width = (int) (PhoneUtils.getScreenWidth(context) * 0.75);    //设置Dialog宽度
        lp.y = -80;
        dialogWindow.setAttributes(lp);
    }

}
