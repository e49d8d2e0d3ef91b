/*
 * Shows one row per content element: an image, a bold title, an optional description, prices for
 * price-type rows and a sale status area. The constructor stores the given list as is and stamps
 * every element with the same server time string. getView keeps one ViewHolder per row view in the
 * view's tag and calls setData on each bind. setData picks which status views show from itemType,
 * itemStatus and itemBuyStatus. For a running sale it shows the time left, measured from the
 * stamped time to the element's end time.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.ContentModuleModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WelfareSingleItemAdapter extends BaseAdapter {

    private List<ContentModuleModel.ModulesEntity.ElementsEntity> elements = new ArrayList<>();
    private Context mContext;
    /**
     * Reference "now" for countdowns. It is copied onto each element, and setData reads it back
     * through getItemCurrentTime. It must parse as yyyy-MM-dd HH:mm:ss or the countdown text is
     * not updated.
     */
    private String systemTime;

    public WelfareSingleItemAdapter(Context mContext, List<ContentModuleModel.ModulesEntity.ElementsEntity> elements, String systemTime) {
        this.mContext = mContext;
        this.elements = elements;
        this.systemTime = systemTime;
        // Every element gets the same time, so all countdowns in the list are measured from the
        // same instant.
        for (ContentModuleModel.ModulesEntity.ElementsEntity item : elements) {
            item.setItemCurrentTime(systemTime);
        }
    }

    @Override
    public int getCount() {
        // Guards against a null list, which would otherwise throw in size().
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot rather than an element and changes
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view gets a fresh holder stored in its tag, and a recycled one reuses the
        // holder found there. setData runs in both cases, so a recycled row is fully overwritten
        // with the new position's data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.bindView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position);
        return convertView;
    }

    /**
     * Caches the child views of one row. Because the same holder is reused for different
     * positions, setData has to set every visibility it relies on rather than assume layout
     * defaults.
     */
    private class ViewHolder {
        private ImageView iv_snap;
        private ImageView iv_welfare_single;
        private MyTextView tv_welfare_single_time;
        private MyTextView tv_name;
        private MyTextView tv_content;
        private MyTextView tv_price;

        private MyTextView tv_cut_price;
        private MyTextView tv_snap_push_msg;

        private RelativeLayout rl_price;
        private RelativeLayout rl_time;
        private RelativeLayout rl_text;
        private ImageView snap_down_img;
        private ImageView snap_empty_img;
        private RelativeLayout wait_push_item_view;

        private MyTextView snap_push_msg;
        private MyTextView push_time_tv;
        private RelativeLayout snap_push_layout;

        /**
         * Inflates the row with no parent and looks up each child once. tv_snap_push_msg and
         * snap_push_msg are bound to the same view id.
         */
        public View bindView() {
            View view = View.inflate(mContext, R.layout.item_welfare_single_list, null);
            iv_welfare_single = (ImageView) view.findViewById(R.id.iv_welfare_single);
            tv_welfare_single_time = (MyTextView) view.findViewById(R.id.tv_welfare_single_time);
            tv_snap_push_msg = (MyTextView) view.findViewById(R.id.snap_push_msg);
            tv_name = (MyTextView) view.findViewById(R.id.snap_item_name);
            tv_content = (MyTextView) view.findViewById(R.id.snap_item_content);
            tv_price = (MyTextView) view.findViewById(R.id.snap_item_price);
            tv_cut_price = (MyTextView) view.findViewById(R.id.snap_item_orign_price);
            tv_welfare_single_time = (MyTextView) view.findViewById(R.id.tv_welfare_single_time);
            iv_snap = (ImageView) view.findViewById(R.id.iv_snap);
            snap_down_img = (ImageView) view.findViewById(R.id.snap_down_img);
            snap_empty_img = (ImageView) view.findViewById(R.id.snap_empty_img);
            wait_push_item_view = (RelativeLayout) view.findViewById(R.id.wait_push_item_view);
            snap_push_msg = (MyTextView) view.findViewById(R.id.snap_push_msg);
            rl_time = (RelativeLayout) view.findViewById(R.id.rl_time);
            push_time_tv = (MyTextView) view.findViewById(R.id.push_time_tv);
            snap_push_layout = (RelativeLayout) view.findViewById(R.id.snap_push_layout);
            rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
            rl_text = (RelativeLayout) view.findViewById(R.id.rl_text);
            return view;
        }

        public void setData(int position) {
            ContentModuleModel.ModulesEntity.ElementsEntity item = elements.get(position);

            int type = item.getType();
            //先初始化隐藏
            iv_snap.setVisibility(View.GONE);
            wait_push_item_view.setVisibility(View.GONE);

            //图片
            Glide.with(mContext)
                    .load(item.getImage())
                    .crossFade()
                    .placeholder(R.mipmap.snap_icon_def)
                    .error(R.mipmap.snap_icon_def)
                    .into(iv_welfare_single);

            //商品名称
            tv_name.setText(item.getTitle());
            // Fake bold is set on the title view's own paint, so it stays on for that view.
            TextPaint paint = tv_name.getPaint();
            paint.setFakeBoldText(true);
            //商品描述
            if (TextUtils.isEmpty(item.getDescription())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(item.getDescription());
            }

            //商品原价,现价
            if (type == 1) {
                rl_price.setVisibility(View.VISIBLE);
                tv_cut_price.setText("￥" + item.getItemOriginalPrice());
                tv_price.setText("￥" + item.getItemPrice());
                // OR-ing keeps the paint's existing flags and adds the strike-through, which marks
                // the original price as crossed out.
                tv_cut_price.getPaint().setFlags(tv_cut_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                rl_price.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.getDescription())) {
                    // Without the price block, the 30 px margin goes on the title when there is no
                    // description, otherwise on the description.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
                    params.setMargins(30, 30, 30, 30);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                    params.setMargins(30, 30, 30, 30);
                }
            }

            //商品类型
            int itemType = item.getItemType();
            //商品状态
            int itemStatus = item.getItemStatus();
            //商品购买状态
            int itemBuyStatus = item.getItemBuyStatus();

            // itemType 1 is the timed sale. itemStatus -1 hides the status views, -2 shows
            // the empty image, and 1 chooses between waiting and counting down by itemBuyStatus.
            if (itemType == 1) {
                //默认
                if (itemStatus == -1) {
                    snap_empty_img.setVisibility(View.GONE);
                    snap_push_layout.setVisibility(View.GONE);
                    snap_push_msg.setVisibility(View.GONE);
                    rl_time.setVisibility(View.GONE);

                } else if (itemStatus == -2) {
                    snap_empty_img.setVisibility(View.VISIBLE);
                    snap_push_layout.setVisibility(View.GONE);
                    snap_push_msg.setVisibility(View.GONE);
                    rl_time.setVisibility(View.GONE);
                } else if (itemStatus == 1) {
                    snap_empty_img.setVisibility(View.GONE);

                    // Buy status 0 means the sale has not started: show the waiting block with the
                    // start time. Buy status 1 means it is running: show the countdown.
                    if (itemBuyStatus == 0) {
                        snap_push_layout.setVisibility(View.VISIBLE);
                        wait_push_item_view.setVisibility(View.VISIBLE);
                        snap_push_msg.setVisibility(View.VISIBLE);
                        rl_time.setVisibility(View.GONE);
                        //等待推送
                        String debutTime = item.getItemStartTime();
                        // Assumes the yyyy-MM-dd HH:mm:ss shape: characters 5–6 give the month,
                        // 8–9 the day, and index 10 onward gives the space plus HH:mm:ss. A null
                        // or shorter string throws here, outside any try.
                        String timeForamt = debutTime.substring(5, 7) + "月" + debutTime.substring(8, 10) + "日 " + debutTime.substring(10, debutTime.length());
                        String msgText = "抢购时间：" + timeForamt;
                        push_time_tv.setText(msgText);
                    } else if (itemBuyStatus == 1) {
                        iv_snap.setVisibility(View.VISIBLE);
                        snap_push_msg.setVisibility(View.GONE);
                        snap_push_layout.setVisibility(View.GONE);
                        rl_time.setVisibility(View.VISIBLE);
                        //开始抢购
                        String endTime = item.getItemEndTime();
                        // Both times are parsed with this same format and default time zone, so
                        // the zone cancels out in the difference.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制
                        try {
                            Date endDate = df.parse(endTime);
                            Date currentDate = df.parse(item.getItemCurrentTime());
                            long l = endDate.getTime() - currentDate.getTime();// 时间差
                            // After the end time the gap is clamped to zero, so the row shows 0
                            // days 00:00:00 instead of negative values.
                            if (l < 0) {
                                l = 0;
                            }
                            // Each unit subtracts the larger units already taken. Example: l =
                            // 90,061,000 ms gives day 1, hour 25−24 = 1, min 1501−1440−60 = 1, s
                            // 90061−86400−3600−60 = 1.
                            long day = l / (24 * 60 * 60 * 1000);
                            long hour = (l / (60 * 60 * 1000) - day * 24);
                            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
                            long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

                            String h = hour + "";
                            String m = min + "";
                            String ss = s + "";

                            // Hours, minutes and seconds are zero-padded to two digits; the day
                            // count is not padded. The example above gives 剩1天 01:01:01.
                            if (hour < 10) {
                                h = "0" + hour;
                            }
                            if (min < 10) {
                                m = "0" + min;
                            }
                            if (s < 10) {
                                ss = "0" + s;
                            }
                            System.out.println("" + day + "天" + hour + "小时" + min + "分" + ss + "秒");
                            tv_welfare_single_time.setText("剩" + day + "天 " + h + ":" + m + ":" + ss);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (item.getItemType() == 0) {
                // Plain items never show the countdown or waiting views. Status −2 only turns on
                // the empty image. Other itemType values leave the status views as the earlier
                // resets left them.
                rl_time.setVisibility(View.GONE);
                wait_push_item_view.setVisibility(View.GONE);
                snap_push_msg.setVisibility(View.GONE);

                if (itemStatus == -2) {
                    snap_empty_img.setVisibility(View.VISIBLE);
                } else {
                    snap_empty_img.setVisibility(View.GONE);
                    snap_push_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
