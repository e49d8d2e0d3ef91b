/*
 * Binds a SubAlbumsEntity to a row through EfficientViewHolder, using the same view ids as
 * AlbumDetailListAdapter but no position-dependent background view. updateView receives the
 * Context used for image loading and fills the text and images from the entity.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.talbetra.util.GlideImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.base.EfficientViewHolder;
import com.tordetra.bean.AlbumDetail;

/**
 * 视觉专辑详情 点评列表 适配器
 */

public class AlbumDetailViewHolder extends EfficientViewHolder<AlbumDetail.SubAlbumsEntity> {

    public AlbumDetailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateView(Context context, AlbumDetail.SubAlbumsEntity subAlbumsEntity) {
        if (subAlbumsEntity != null) {
            // Each lookup is cast to MyTextView or ImageView, so the row layout must use those
            // view types for these ids.
            MyTextView mTv_type = (MyTextView) findViewByIdEfficient(R.id.item_type);
            MyTextView mTv_title = (MyTextView) findViewByIdEfficient(R.id.item_title);
            MyTextView mTv_diary_name = (MyTextView) findViewByIdEfficient(R.id.diary_item_name);
            MyTextView mTv_diary_label = (MyTextView) findViewByIdEfficient(R.id.diary_item_label);
            ImageView mIv_home_icon = (ImageView) findViewByIdEfficient(R.id.home_item_icon);
            ImageView mIv_user_head = (ImageView) findViewByIdEfficient(R.id.diary_item_user_head);
            mTv_type.setText(ConvertType.covert2Type(subAlbumsEntity.getType()));
            mTv_title.setText(subAlbumsEntity.getTitle());
            AlbumDetail.SubAlbumsEntity.UserInfoEntity userInfo = subAlbumsEntity.getUserInfo();
            // Everything from here on, including the main image, runs only with user info. Without
            // it, name, label, avatar and main image stay as they were, and only type and title
            // change.
            if (userInfo != null) {
                mTv_diary_name.setText(userInfo.getUserName());
                mTv_diary_label.setText(userInfo.getUserTagValue());
                GlideImageLoader.load(context, userInfo.getUserAvatar(), R.mipmap.default_head,
                        R.mipmap.default_head, mIv_user_head);
                GlideImageLoader.load(context, subAlbumsEntity.getMainImage(), R.mipmap.home_load_def, R.mipmap
                        .home_load_def, mIv_home_icon);
            }
        }
    }
}
