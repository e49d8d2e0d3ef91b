/*
 * Fills each row of a collection list from a GoodsCollItem: title, price, a status marker, the
 * entry's timestamp and an image loaded through the Universal Image Loader singleton. Apart from
 * the timestamp, every value comes from the nested object returned by getItem(), so each field is
 * null-checked before it is read. A row view passed in for reuse is filled again instead of
 * inflating a new one.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.GoodsCollItem;

public class GoodsCollListAdapter extends BaseListAdapter<GoodsCollItem>{

    /**
     * Used only to build the image loader's default configuration when a row is bound.
     */
    private Context mContext;

    /**
     * Stores the context and gives coll_item_layout to the base class as the row layout.
     */
    public GoodsCollListAdapter(Context context) {
        super(context);
        mContext = context;
        setItemViewResource(R.layout.coll_item_layout);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {
        View view = null;
        // A recycled convertView is reused as is. A new row is inflated only when none is given,
        // with attachToRoot false so the parent list does the attaching.
        if (convertView == null) {
            view = getInflater().inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        GoodsCollItem item = getItem(position);
        // 获取ImageLoader
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader has to be initialized before displayImage is called below. The default
        // configuration is built from mContext.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
        ImageView collIcon = (ImageView) view.findViewById(R.id.coll_item_image);
        
        TextView collTitle = (TextView) view.findViewById(R.id.coll_item_title);
        // With no nested goods, the title and price are cleared and the status marker is hidden.
        if (item.getItem() != null) {
            collTitle.setText(item.getItem().getTitle());
        } else {
            collTitle.setText("");
        }
        
        TextView priceTv = (TextView) view.findViewById(R.id.coll_item_price_tv);
        // The price label itself is always visible. Only the value next to it depends on the
        // nested object.
        priceTv.setVisibility(View.VISIBLE);
        
        TextView price = (TextView) view.findViewById(R.id.coll_item_price);
        if (item.getItem() != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(item.getItem().getPrice());
        } else {
            price.setText("");
        }
        
        ImageView statusImg = (ImageView) view.findViewById(R.id.coll_item_overdue);
        if (item.getItem() != null) {
            // Only status -3 shows the coll_item_overdue marker. Any other status sets it to GONE,
            // which also clears a marker left on a recycled row.
            if (item.getItem().getStatus() == -3) {
                statusImg.setVisibility(View.VISIBLE);
            }else {
                statusImg.setVisibility(View.GONE);
            }
        } else {
            statusImg.setVisibility(View.GONE);
        }
        
        TextView timeTv = (TextView) view.findViewById(R.id.coll_item_time);
        // The timestamp belongs to the collection entry, not the nested object, so it needs no
        // null check on getItem().
        timeTv.setText(item.getTimestamp());
        
        // 获取图片加载的必要配置对象，displayImage()方法中的options
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.load_image_def)
        .showImageOnFail(R.mipmap.load_image_def)
        .showImageOnLoading(R.mipmap.load_image_def)
        .cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();

        // With no goods an empty URI is passed. The options fall back to load_image_def
        // for an empty, failing or still-loading URI, and cache in memory and on disk.
        if (item.getItem() != null) {
            // An image is requested for collIcon on every bind, so a recycled row never keeps the
            // previous item's picture. IN_SAMPLE_INT decodes the bitmap at an integer subsample
            // factor sized to the view.
            imageLoader.displayImage(item.getItem().getImage(), collIcon, options);
        } else {
            imageLoader.displayImage(null, collIcon, options);
        }
        
        return view;
    }

}
