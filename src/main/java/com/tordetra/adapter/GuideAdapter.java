/*
 * ViewPager adapter that shows one drawable resource per page, stretched with FIT_XY to fill the
 * page. The page view itself is the key returned to the pager.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页：每个图片资源 id 一页全屏图片，页数等于数组长度。
 */
public class GuideAdapter extends PagerAdapter {
    private int[] mImages;
    private Context mContext;

    public GuideAdapter(int[] images, Context context) {
        this.mImages = images;
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // position stays below mImages.length because getCount returns that length.
        imageView.setImageResource(mImages[position]);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
