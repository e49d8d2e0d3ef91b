/*
 * ViewPager adapter with one full-screen ImageView per Uri in the list it is given. Pages are
 * built in instantiateItem and removed in destroyItem. The loading path is chosen from each Uri's
 * string: anything starting with http goes through ImageLoader's URL loader, and every other Uri
 * is read as a stream.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;

import java.util.ArrayList;

/**
 * 已选图片的大图浏览（删除图片页）：每个 Uri 一页全屏图片。
 * http 地址走网络加载，其余（file、content 等本地图片）按 Uri 读流加载，与选图网格 DiaryPicAdapter 一致。
 */
public class DelPicsAdapter extends PagerAdapter {
    /**
     * Holds the caller's list by reference, so changes the caller makes show once the pager is
     * notified.
     */
    private ArrayList<Uri> mPaths;
    private Context mContext;
    /**
     * 打开来源："diary"（写笔记）或 "apply"（申请售后）。两处的图片都按同样方式显示。
     */
    private String showTag;

    public DelPicsAdapter(ArrayList<Uri> paths, Context context) {
        this.mPaths = paths;
        this.mContext = context;
    }

    public void setShowTag(String tag) {
        this.showTag = tag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageLoader imgLoader = new ImageLoader(mContext, R.mipmap.snap_icon_def);
        Uri uri = mPaths.get(position);
        String path = uri.toString();
        try {
            // This is a prefix test, so https addresses also take the network path.
            if (path.startsWith("http")) {
                imgLoader.loadImage(path, imageView, false, false, true);
            } else {
                imgLoader.loadImageByUriStream(uri, imageView, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, so the two compare equal.
        return view.equals(object);
    }
}
