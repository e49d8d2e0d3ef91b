/*
 * Recommendation item view built from a DiaryRecommendItem given at construction. It inflates its
 * layout, shows the item's title and looks up an icon view. It also sets up a Universal Image
 * Loader instance and display options.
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
import com.tordetra.bean.DiaryRecommendItem;

public class DiaryRemItemView extends RelativeLayout {
    private ImageView icon;
    private ImageView leftSp;
    private ImageView rightSp;
    private MyTextView nameTv;
    private DiaryRecommendItem item;
    private boolean isLongSelect = false;

    Context mContext;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    public DiaryRemItemView(Context context, DiaryRecommendItem item) {
        super(context);
        mContext = context;
        // item must be non-null and stored before initView runs, because initView reads its title.
        this.item = item;
        imageLoader = ImageLoader.getInstance();
        // Initializes the library's singleton loader with a default configuration on each
        // construction.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // The options cache images in memory and on disk and downsample decoded images by an
        // integer factor.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build(); // 构建完成
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.diary_push_layout_item, this);
        initView();
    }

    private void initView() {
        nameTv = (MyTextView) findViewById(R.id.diary_item_name);
        nameTv.setText(item.getTitle());
        icon = (ImageView) findViewById(R.id.diary_item_icon);
    }

    public void isFirstindex() {
    }

    public void isLastindex() {
    }

}
