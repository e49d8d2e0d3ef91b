/*
 * Binds one sub-album product to a shop cell: a Glide-loaded main image, overlays for an empty or
 * sold-out state, the title, and the price prefixed with the ￥ sign. A null entity leaves the cell
 * untouched.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.base.EfficientViewHolder;
import com.tordetra.bean.AlbumDetail;

public class ShopAlbumViewHolder extends EfficientViewHolder<AlbumDetail.SubAlbumsEntity> {

    public ShopAlbumViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateView(Context context, AlbumDetail.SubAlbumsEntity object) {
        if (object != null) {
            ImageView imageView = (ImageView) findViewByIdEfficient(R.id.iv_shop_album);
            ImageView emptyImageView = (ImageView) findViewByIdEfficient(R.id.iv_shop_empty);
            ImageView soldImageView = (ImageView) findViewByIdEfficient(R.id.iv_shop_sold_out);
            MyTextView mTv_good_name = (MyTextView) findViewByIdEfficient(R.id.tv_good_name);
            MyTextView mTv_good_price = (MyTextView) findViewByIdEfficient(R.id.tv_good_price);
            int status = object.getStatus();
            // Status 1 hides both overlays, -2 shows only the empty overlay, and -1 shows only the
            // sold-out overlay. Any other status leaves both overlays as the previous bind set
            // them.
            if (status == 1) {
                emptyImageView.setVisibility(View.GONE);
                soldImageView.setVisibility(View.GONE);
            } else if(status == -2) {
                emptyImageView.setVisibility(View.VISIBLE);
                soldImageView.setVisibility(View.GONE);
            } else if(status==-1) {
                emptyImageView.setVisibility(View.GONE);
                soldImageView.setVisibility(View.VISIBLE);
            }
            // welfare_def shows while the image loads and when the load fails.
            Glide.with(context)
                    .load(object.getMainImage())
                    .placeholder(R.mipmap.welfare_def)
                    .error(R.mipmap.welfare_def)
                    .into(imageView);
            // Leading and trailing whitespace is trimmed from the title before it is shown.
            mTv_good_name.setText(object.getTitle().trim());
            mTv_good_price.setText("￥" + object.getPrice());
            int sales = object.getSalesVolume();
        }
    }

}
