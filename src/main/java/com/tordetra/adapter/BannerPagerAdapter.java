/*
 * Supplies a ViewPager with one full-size ImageView per BannerHome entry. instantiateItem builds
 * the view, loads its picture according to the path prefix and attaches a click listener. A click
 * reads the entry's type, opens the matching screen with its id or URL, and reports to
 * MobclickAgent under the bannerClick event with type, id and index. The returned ImageView is
 * itself the page key, which destroyItem removes and isViewFromObject compares against.
 */
package com.tordetra.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.activity.AlbumDetailActivity;
import com.tordetra.activity.DiaryInfoPageActivity;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.HomePageActivity;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.activity.ThemeInfoActivity;
import com.tordetra.activity.WebActivity;
import com.tordetra.bean.BannerHome;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * This list is read again at click time through the captured position, so a tap uses whatever
     * entry sits at that index then; getCount also sizes the pager from it.
     */
    private List<BannerHome> mDatas;
    private LayoutInflater mInflater;
    /**
     * This is the event id for every click report; all branches share it and tell types apart by
     * the "type" map entry.
     */
    private String bannerClick;

    public BannerPagerAdapter(List<BannerHome> datas, LayoutInflater inflater, String bannerClick) {
        this.mDatas = datas;
        this.mInflater = inflater;
        this.bannerClick = bannerClick;
    }



    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The inflater is used only for its Context; nothing is inflated, and the page is this
        // ImageView built in code.
        ImageView imageView = new ImageView(mInflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2, 3, 4, 5 and 8 are handled; any other type does nothing on click and
                // logs no event. For example, a type 1 entry at position 2 with dataId 57 opens
                // EvaInfoActivity with evaId 57 and logs type "1", evaId "57" and index "2".
                int type = mDatas.get(position).getType();
                if (type == 1) {
                    Intent intent = new Intent(mInflater.getContext(), EvaInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("evaId", mDatas.get(position).getDataId());
                    intent.putExtras(bundle);
                    mInflater.getContext().startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "1");
                    map.put("evaId", String.valueOf(mDatas.get(position).getDataId()));
                    map.put("index", String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                } else if (type == 2) {
                    Intent intent = new Intent(mInflater.getContext(), ThemeInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("themeId", mDatas.get(position).getDataId());
                    intent.putExtras(bundle);
                    mInflater.getContext().startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "2");
                    map.put("themeId", String.valueOf(mDatas.get(position).getDataId()));
                    map.put("index", String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                } else if (type == 3) {
                    Intent intent = new Intent(mInflater.getContext(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    // WebActivity receives loadTag 3 along with the entry's URL. Types 1 to 3
                    // start their screen before logging; the others log first.
                    bundle.putInt("loadTag", 3);
                    bundle.putString("url", mDatas.get(position).getUrl());
                    intent.putExtras(bundle);
                    mInflater.getContext().startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "3");
                    map.put("h5", mDatas.get(position).getUrl());
                    map.put("index", String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                } else if (type == 4) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "4");
                    // The logged value comes from getDataId(), the same id that opens the
                    // screen.
                    map.put("diaryId", String.valueOf(mDatas.get(position).getDataId()));
                    map.put("index", String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                    Intent intent = new Intent(mInflater.getContext(), DiaryInfoPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("diaryId", mDatas.get(position).getDataId());
                    intent.putExtras(bundle);
                    mInflater.getContext().startActivity(intent);
                }else if (type == 5) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "5");
                    // The logged value comes from getDataId(), the same id that opens the
                    // screen.
                    map.put("goodId", String.valueOf(mDatas.get(position).getDataId()));
                    map.put("index", String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                    Intent intent = new Intent(mInflater.getContext(), SnapGoodsInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("goodsId", mDatas.get(position).getDataId());
                    intent.putExtras(bundle);
                    mInflater.getContext().startActivity(intent);
                }else if (type == 8) {
                    // Type 8 reads dataId once and uses it for both the log and
                    // AlbumDetailActivity.start.
                    int dataId=mDatas.get(position).getDataId();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "8");
                    map.put("dataId", String.valueOf(dataId));
                    map.put("index",String.valueOf(position));
                    MobclickAgent.onEvent(mInflater.getContext(), bannerClick, map);
                    // The cast requires the inflater's Context to be a HomePageActivity; any other
                    // Context throws ClassCastException on this click.
                    AlbumDetailActivity.start((HomePageActivity)(mInflater.getContext()),dataId);
                }

            }

        });
        if (mInflater != null) {
            ImageLoader imgLoader = new ImageLoader(mInflater.getContext(), R.mipmap.banner_def);
            // Only paths starting with http or content are loaded; any other prefix makes no load
            // call. A null path throws inside the try and is caught and printed, as are loader
            // errors, so the page is still added.
            String imagespath = mDatas.get(position).getImage();
            try {
                if (imagespath.startsWith("http")) {
                    imgLoader.loadImage(imagespath, imageView, true, false, true);
                } else if (imagespath.startsWith("content")) {
                    imgLoader.loadImageByUriStream(imagespath, imageView, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same view is returned as the page key that isViewFromObject and destroyItem later
        // receive.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView returned by instantiateItem, so removing it detaches that page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count follows the list size at each call; after mDatas changes, the pager sees the
        // new size only once notifyDataSetChanged is called.
        return mDatas.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is true only for the view returned from instantiateItem, since that view is its own
        // key.
        return view.equals(object);
    }
}
