/*
 * Binds one recommended album item to its row. The title is shown as the type label from
 * ConvertType.covert2Type, then " | ", then the item title. The image is loaded with Glide, using
 * the same default picture as placeholder and on error.
 */
package com.tordetra.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.AlbumDetail;

public class RecommendViewHolder extends EfficientViewHolder<AlbumDetail.RecommendModel.ItemsEntity> {
    public RecommendViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateView(Context context, AlbumDetail.RecommendModel.ItemsEntity object) {
        // A null item leaves the views as the previous bind left them.
        if (object != null) {
            MyTextView title = findViewByIdEfficient(R.id.item_title);
            String str = ConvertType.covert2Type(object.getType()) + " | " + object.getTitle();
            title.setText(str);

            ImageView imageView = findViewByIdEfficient(R.id.iv_recommend);
            Glide.with(context)
                    .load(object.getImage())
                    .placeholder(R.mipmap.home_load_def)
                    .error(R.mipmap.home_load_def)
                    .into(imageView);

        }
    }
}
