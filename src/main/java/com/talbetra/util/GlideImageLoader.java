/*
 * Wraps a single Glide call that loads an image URL into an ImageView. The call shows a
 * placeholder while the image loads, an error drawable if it fails, and a cross-fade; callers pass
 * every setting on each call.
 */
package com.talbetra.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {

    /**
     * context - 上下文
     * imageRsUrl - 图片地址
     * placeHolderImageRes - 占位符图片
     * errorImageRes - 错误加载图片
     * view - imageview对象
     */
    public static void load(final Context context, @DrawableRes final String imageResUrl, final int placeHolderImageRes, final int errorImageRes, ImageView view){
            //使用glide加载图片   此处配置了未加载完成时的占位符，加载错误时显示的占位符。crossFade()：表示加载的时候会渐变显示。
            Glide.with(context).load(imageResUrl).placeholder(placeHolderImageRes).error(errorImageRes).crossFade().into(view);
    }


}
