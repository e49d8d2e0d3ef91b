/*
 * Binds one sub-album entry to a diary album card. Glide loads the main image and the author
 * avatar, and the title, author name and user tag fill the text views. Views are fetched through
 * findViewByIdEfficient from the base holder.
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
import com.tordetra.view.RoundImageView;

/**
 * 描述：日记相册页
 *
 */

public class DiaryAlbumViewHolder extends EfficientViewHolder<AlbumDetail.SubAlbumsEntity> {

    public DiaryAlbumViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateView(Context context, AlbumDetail.SubAlbumsEntity object) {

        ImageView imageView = findViewByIdEfficient(R.id.imageView);
        RoundImageView headView = findViewByIdEfficient(R.id.iv_head);
        MyTextView tvName = findViewByIdEfficient(R.id.tv_name);
        MyTextView tvType = findViewByIdEfficient(R.id.tv_type_diary_album);
        MyTextView tvContent = findViewByIdEfficient(R.id.tv_content_diary_album);


        // A null entry leaves every view as it was.
        if (object != null) {
            // The tag label is filled only when user info exists; the else branch below clears it
            // otherwise.
            if (object.getUserInfo() != null) {
                tvType.setText(object.getUserInfo().getUserTagValue());
            }
            tvContent.setText(object.getTitle());
            // home_load_def shows while the main image loads and stays if the load fails.
            Glide.with(context).load(object.getMainImage())
                    .placeholder(R.mipmap.home_load_def)
                    .error(R.mipmap.home_load_def)
                    .into(imageView);

            AlbumDetail.SubAlbumsEntity.UserInfoEntity userInfo = object.getUserInfo();
            // Without user info, the avatar shows home_load_def and the name and type label are
            // cleared.
            if (userInfo != null) {
                Glide.with(context).load(userInfo.getUserAvatar())
                        .placeholder(R.mipmap.home_load_def)
                        .error(R.mipmap.home_load_def)
                        .into(headView);
                tvName.setText(userInfo.getUserName());
            } else {
                // The String cast selects the load(String) overload so that null can be passed.
                // Targeting headView again replaces any avatar request left from an earlier bind
                // of this holder.
                Glide.with(context).load((String) null)
                        .placeholder(R.mipmap.home_load_def)
                        .error(R.mipmap.home_load_def)
                        .into(headView);
                tvName.setText("");
                tvType.setText("");
            }
        }

    }
}
