/*
 * Shows one picture full-screen in a zoomable PhotoView. The picture comes from the "picUrl" extra
 * when that is non-empty, and otherwise from the "localDrawableId" drawable. Glide decodes it into
 * a Bitmap target that both displays it and keeps it in saveImgBitmap for saving. A long press
 * opens a two-item dialog, and choosing save posts a message that MyHandler handles on the main
 * thread by writing the kept bitmap to a file and showing a toast. The select button starts
 * ImagePicker, and the finish button returns the cropped result's URI string with RESULT_OK.
 */
package com.dalvonor.healthy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.ImageUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * 放大图片
 */
public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{
    private PhotoView imageView;
    private ImageView iv_back;
    private TextView tv_name,tv_finish;private TextView tv_select_img;
    private Context context;
    private MyHandler handler;
    private String picUrl;
    /**
     * Null until Glide's onResourceReady runs, since only a successful load sets it. A later crop
     * does not replace it, so saving after a crop still writes the first picture.
     */
    private Bitmap saveImgBitmap=null;
    private int localDrawableId;
    private String picName;
    /**
     * 选择图片
     */
    private ImagePicker imagePicker;
    /**
     * Empty until a crop finishes. tv_finish returns it as it is, so an empty string means nothing
     * was cropped.
     */
    private String imageUriStr="";
    /**
     * Message codes for MyHandler.
     */
    private final int HandDownloadSuccess=1;
    private final int HandShowErrorToask=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_img);
        getSupportActionBar().hide();
        context=this;
        handler=new MyHandler();

        tv_name = findViewById(R.id.tv_name);
        tv_finish = findViewById(R.id.tv_finish);
        tv_select_img = findViewById(R.id.tv_select_img);
        imageView = findViewById(R.id.imageview);
        iv_back=findViewById(R.id.iv_back);
        imageView.setOnLongClickListener(new ImageViewLongClick());
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SomeUtil.clickKeyBack();
            }
        });
        tv_select_img.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        picUrl=getIntent().getStringExtra("picUrl");
        imagePicker = new ImagePicker();
        imagePicker.setTitle(getString(R.string.set_head_portrait));
        imagePicker.setCropImage(true);
        // Decoding into a target instead of straight into the view is what lets the same bitmap be
        // kept for saving.
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                saveImgBitmap=bitmap;
                imageView.setImageBitmap(bitmap);

            }
        };
        if(null==picUrl||picUrl.isEmpty()){
            // Also falls back to the launcher icon when this extra is absent.
            localDrawableId = getIntent().getIntExtra("localDrawableId",R.mipmap.ic_launcher);
            Glide.with(context)
                    .load(localDrawableId)
                    .asBitmap().error(R.mipmap.error)
                    .into(simpleTarget);
        }else{
            Glide.with(context)
                    .load(picUrl)
                    .asBitmap().error(R.mipmap.error)
                    .into(simpleTarget);
        }

    }

    //长按后出现对话框，使用list数组id，确定文字显示
    public void showAskSaveDialog( final String url){
        ListView view =new ListView(context);
        // Each item carries a tab prefix. The click handler compares against datas[0] itself, so
        // the prefix does not affect the match.
        final String [] datas=new String[]{"\t\t"+getString(R.string.save_image),"\t\t"+getString(R.string.cancel)};
        view.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,datas));
        // Uses the platform AlertDialog from android.app with the holo light theme, not the
        // AppCompat one.
        final AlertDialog alertDialog =new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setTitle("\t"+getString(R.string.please_choose)).setView(view).show();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击保存图片时调用保存图片
                if(parent.getItemAtPosition(position).equals(datas[0])) {
                    saveImageAsFile(url);
                }
                // Dismissed for either item, after the save has been started.
                alertDialog.dismiss();
            }

        });
    }
    public void saveImageAsFile(String url){

            // The worker thread only posts message 1. The bitmap is written inside MyHandler, on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyHandlerUtils.handSendStringMsg(handler,HandDownloadSuccess,"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

    }
    class ImageViewLongClick implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            showAskSaveDialog(picUrl);
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        }
    }
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HandDownloadSuccess:
                    // saveImgBitmap can still be null if the long press came before loading
                    // finished; nothing is saved then.
                    String saved = ImageUtils.saveBitmapAsFile(context,saveImgBitmap,null,"");
                    // The result of saveBitmapAsFile decides the toast: non-null counts as saved,
                    // null as failed.
                    MyToaskUtils.showTopToask(context,getString(saved != null ? R.string.save_success : R.string.save_failure));
                    break;
                case HandShowErrorToask:
                    MyToaskUtils.showTopToask(context,msg.obj.toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_select_img:
                chooseImgge();
                break;
            case R.id.tv_finish:
                Intent intent=new Intent();
                intent.putExtra("imageUriStr",imageUriStr);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
    public void chooseImgge(){
        // The picker's activity and permission results reach it only through the forwarding in
        // onActivityResult and onRequestPermissionsResult below.
        imagePicker.startChooser(ZoomImageActivity.this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {

            }
            @Override
            public void onCropImage(Uri imageUri) {
                // Replaces only what is shown. saveImgBitmap still holds the first picture.
                Glide.with(context).load(imageUri).into(imageView);
                imageUriStr=imageUri.toString();
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // The equal 16:16 ratio gives a square crop box, drawn as an oval, and the output
                // is requested at 500 by 500 pixels.
                builder
                        .setMultiTouchEnabled(true)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(500, 500)
                        .setAspectRatio(16, 16);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are not forwarded, so the picker sees only RESULT_OK
        // results.
        if (resultCode == RESULT_OK) {
            imagePicker.onActivityResult(ZoomImageActivity.this, requestCode, resultCode, data);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(ZoomImageActivity.this, requestCode, permissions, grantResults);
    }
}
