/*
 * Pages through an array of image paths and creates one full-size FIT_CENTER ImageView for each
 * page. The view is removed when the pager discards that page. The page count is the array length,
 * and each page's view also serves as its key object.
 */
package com.tordetra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;

public class GoodsInfoPagerAdapter extends PagerAdapter {
    private String[] mDatas;
    private LayoutInflater mInflater;

    public GoodsInfoPagerAdapter(String[] datas , LayoutInflater inflater) {
    	this.mDatas = datas;
        mInflater = inflater;
    }

    @Override
    public Object instantiateItem(ViewGroup container , int position) {

        ImageView imageView = new ImageView(mInflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        
        if (mInflater != null) {
        	ImageLoader imgLoader = new ImageLoader(mInflater.getContext(),R.mipmap.snap_icon_def);
        	
        	String imagespath = mDatas[position];
        	
        	try {
        		// Paths starting with "http" are fetched from the network, and those starting with
        		// "content" are read through a URI stream. Any other path leaves the view blank.
        		// Load exceptions are only printed.
        		if(imagespath.startsWith("http")){
        			imgLoader.loadImage(imagespath, imageView,true,false,true);
        		}else if(imagespath.startsWith("content")){
					imgLoader.loadImageByUriStream(imagespath, imageView, false, true);
        		}
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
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
        return mDatas.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matching by identity works because instantiateItem returns the view itself as the key.
        return view.equals(object);
    }
}
