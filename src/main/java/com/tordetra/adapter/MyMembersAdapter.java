/*
 * Binds member entries into rows with a formatted join date, level text and a badge chosen by
 * president level. It also loads an avatar and a name through Glide.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.tordetra.adapter.base.CommonAdapter;
import com.tordetra.adapter.base.ViewHolder;
import com.tordetra.bean.Fans;

public class MyMembersAdapter extends CommonAdapter<Fans.User>
{

    public MyMembersAdapter(Context context, int layoutId)
    {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Fans.User usersEntity, int position)
    {
        ImageView imageView = holder.getView(R.id.iv_head);
        ImageView imageViewType = holder.getView(R.id.iv_type);
        final String createDate = usersEntity.getCreateDate();
        if (!TextUtils.isEmpty(createDate))
        {
            // The date must hold at least three dash-separated parts. They are rejoined with a
            // space after each dash, so "a-b-c" becomes "a- b- c", and any further parts are
            // dropped.
            final String[] split = createDate.split("-");
            final String str = split[0] + "- " + split[1] + "- " + split[2];
            holder.setText(R.id.tv_date, str);
        } else
        {
            holder.setText(R.id.tv_date, "");
        }
        holder.setText(R.id.tv_level, "Lvl " + usersEntity.getLevel());
        final int presidentLevel = usersEntity.getPresidentLevel();
        // Level 0 gets one badge and levels 1 to 3 get another. Any other level leaves the image
        // the recycled view already showed.
        if (presidentLevel == 0)
        {
            imageViewType.setImageResource(R.mipmap.sz_level);
        } else if (presidentLevel == 1 || presidentLevel == 2 || presidentLevel == 3)
        {
            imageViewType.setImageResource(R.mipmap.sy);
        }
        final Fans.UserInfo userInfo = usersEntity.getUserInfo();
        if (userInfo != null)
        {
            // Glide shows the default head both while loading and when the load fails.
            Glide.with(mContext).load(userInfo.getUserAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(imageView);
            holder.setText(R.id.tv_name, userInfo.getUserName());
        }
    }
}
