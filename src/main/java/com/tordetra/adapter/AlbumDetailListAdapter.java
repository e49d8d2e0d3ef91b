/*
 * Binds each SubAlbumsEntity of an album detail to a CommonAdapter row. A row holds the type
 * label, title, author name, tag, avatar and main image, plus a background view that depends on
 * the row position. convert is called with the row's ViewHolder and position and sets every view
 * through that holder.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.talbetra.util.GlideImageLoader;
import com.tordetra.adapter.base.CommonAdapter;
import com.tordetra.adapter.base.ViewHolder;
import com.tordetra.bean.AlbumDetail;

/**
 * 视觉专辑详情 点评列表 适配器
 */

public class AlbumDetailListAdapter extends CommonAdapter<AlbumDetail.SubAlbumsEntity> {

    private Context mContext;

    public AlbumDetailListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, AlbumDetail.SubAlbumsEntity subAlbumsEntity, int postion) {
        // A null entity skips all binding, so the row keeps whatever its views already held.
        if (subAlbumsEntity != null) {
            // The numeric type goes through ConvertType.covert2Type before it is shown; the title
            // is shown as given.
            holder.setText(R.id.item_type, ConvertType.covert2Type(subAlbumsEntity.getType()));
            holder.setText(R.id.item_title, subAlbumsEntity.getTitle());
            AlbumDetail.SubAlbumsEntity.UserInfoEntity userInfo = subAlbumsEntity.getUserInfo();
            // Without user info the name and label are cleared and the avatar shows the default;
            // the main image does not come from userInfo and is always loaded.
            ImageView imageView = holder.getView(R.id.home_item_icon);
            View view = holder.getView(R.id.view_bg);
            // Only the first row hides view_bg; every other position shows it.
            if (postion == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Both branches set name, label and avatar, so a row always shows this entry's author
            // state.
            if (userInfo != null) {
                holder.setText(R.id.diary_item_name, userInfo.getUserName());
                holder.setText(R.id.diary_item_label, userInfo.getUserTagValue());
                ImageView headerView = holder.getView(R.id.diary_item_user_head);
                // Both image arguments are default_head, the same drawable passed when userInfo is
                // missing.
                GlideImageLoader.load(mContext, subAlbumsEntity.getUserInfo().getUserAvatar(), R.mipmap.default_head,
                        R.mipmap.default_head, headerView);
            } else {
                holder.setText(R.id.diary_item_name, "");
                holder.setText(R.id.diary_item_label, "");
                ImageView headerView = holder.getView(R.id.diary_item_user_head);
                GlideImageLoader.load(mContext, null, R.mipmap.default_head, R.mipmap.default_head, headerView);
            }
            GlideImageLoader.load(mContext, subAlbumsEntity.getMainImage(), R.mipmap.home_load_def, R.mipmap
                    .home_load_def, imageView);
        }
    }
}
