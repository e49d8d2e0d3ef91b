/*
 * Fills one reward income row from an IncomeList.IncomesEntity. It shows the order number,
 * creation date, order status, the income amount prefixed with ￥ and the reward type. The raw
 * status and type values pass through ConvertType before they are shown. The avatar and user name
 * come from the nested user info object.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.tordetra.adapter.base.CommonAdapter;
import com.tordetra.adapter.base.ViewHolder;
import com.tordetra.bean.IncomeList;
import com.tordetra.view.RoundImageView;

/**
 * function:我的奖励适配器
 */

public class MyRewardsAdapter extends CommonAdapter<IncomeList.IncomesEntity> {
    /**
     * Kept so that Glide can start each avatar request from convert.
     */
    private Context mContext;
    public MyRewardsAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext=context;
    }

    @Override
    public void convert(ViewHolder holder, IncomeList.IncomesEntity incomesEntity,int position) {
        // A null entity returns without changing any view in the row.
        if (incomesEntity!=null){
            holder.setText(R.id.tv_order_number_content,incomesEntity.getOrderNum());
            holder.setText(R.id.tv_order_date,incomesEntity.getCreateDate());
            holder.setText(R.id.tv_order_state, ConvertType.covert2OrderState(incomesEntity.getOrderStatus()));
            holder.setText(R.id.tv_reward_num,"￥"+incomesEntity.getIncomeNum());
            holder.setText(R.id.tv_reward_type,ConvertType.covert2RewardType(incomesEntity.getIncomeType()));
            IncomeList.IncomesEntity.UserInfoEntity userInfo = incomesEntity.getUserInfo();
            // The avatar and name views are only written when user info is present.
            if (userInfo!=null){
                RoundImageView imageView = holder.getView(R.id.iv_order_master_icon);
                // default_head is shown as the placeholder while the image loads and again if the
                // load fails.
                Glide.with(mContext).load(userInfo.getUserAvatar()).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(imageView);
                holder.setText(R.id.tv_oder_master_name,userInfo.getUserName());
            }
        }
    }
}
