/*
 * Shows one home tab as a label and an icon loaded from a URL, and switches both between a
 * selected and an unselected look. The constructor sets up the shared image loader and the display
 * options before inflating, because initView already loads the unselected icon through them. A tab
 * whose HomeTab is null gets no text and no image.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.HomeTab;

public class HomeTabItemView extends RelativeLayout {

    Context mContext;

    private HomeTab homeTab;
    private MyTextView nameTv;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView icon;
    private boolean isLongSelect = false;

    public HomeTabItemView(final Context context, HomeTab tab) {
        super(context);
        mContext = context;
        homeTab = tab;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Images are cached in memory and on disk, and are decoded at a reduced size by a
        // whole-number sample factor.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.home_tab_item_view, this);
        initView();
    }

    private void initView() {
        nameTv = (MyTextView)findViewById(R.id.home_tag_item_tv);
        if(homeTab != null) {
            if(nameTv != null) {
                nameTv.setText(homeTab.getName());
            }

            icon = (ImageView)findViewById(R.id.home_tag_item_icon);
            if(icon != null) {
                imageLoader.displayImage(homeTab.getUnselectedImage(), icon, options);
            }
        }
    }

    /**
     * Needs a non-null tab and icon; if the selected-image URL is null or empty, the current icon
     * is kept and only the label turns black.
     */
    public void isSelect() {
        if(homeTab.getSelectedImage() != null && !"".equals(homeTab.getSelectedImage())) {
            imageLoader.displayImage(homeTab.getSelectedImage(), icon, options);
        }
        nameTv.setTextColor(mContext.getResources().getColor(R.color.black));
    }

    public void unSelect() {
        if(homeTab.getUnselectedImage() != null && !"".equals(homeTab.getUnselectedImage())) {
            imageLoader.displayImage(homeTab.getUnselectedImage(), icon, options);
        }
        nameTv.setTextColor(mContext.getResources().getColor(R.color.grey_666666));
    }

    /**
     * Only the label colour changes; a later isSelect or unSelect sets the colour again.
     */
    public void longCLick() {
        isLongSelect = true;
        nameTv.setTextColor(mContext.getResources().getColor(R.color.red_fc4a1e));
    }
}
