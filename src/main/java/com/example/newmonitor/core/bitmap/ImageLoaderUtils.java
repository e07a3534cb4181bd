/*
 * Loads an image URL into an ImageView with Glide, showing the launcher icon while loading and on
 * error, without animation.
 */
package com.example.newmonitor.core.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvonor.healthy.R;

/**
 * 功 能：图片加载辅助类
 */
public class ImageLoaderUtils {


    /**
     * 默认加载
     */
    public static void load(Context context, String url, ImageView iv) {
        // A null context skips the request, leaving the view unchanged.
        if (context != null) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_launcher)
                    .dontAnimate()
                    .error(R.mipmap.ic_launcher)
                    .into(iv);
        }

    }
}
