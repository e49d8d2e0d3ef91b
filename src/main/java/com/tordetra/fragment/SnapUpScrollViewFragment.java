/*
 * Fills the header of a goods detail screen from a GoodsInfo passed in the fragment arguments. The
 * header shows an image pager with a "current/total" counter, the title, prices, stock, freight, a
 * highlight line and the brand. When buyStatus is 1, a background thread adds one second to the
 * goods' current time every second and signals a Handler. The Handler then works out the time left
 * until the end time and writes the countdown. setStatus swaps the arrow icons and hint text, and
 * it works only after onViewCreated has bound the views.
 */
package com.tordetra.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.GoodsInfoPagerAdapter;
import com.tordetra.bean.GoodsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 商品详情头
 */

public class SnapUpScrollViewFragment extends SnapBaseFragment {

    /**
     * Read from the "info" argument in onCreateView. It stays null without arguments, and then
     * onViewCreated fills nothing and starts no timer. The tick thread writes its current time and
     * the Handler reads it.
     */
    private GoodsInfo goodsInfo;
    private ViewPager viewPager;
    private GoodsInfoPagerAdapter paperAdapter;
    /**
     * Starts as an empty array, so it is non-null before any goods data arrives.
     */
    private String [] paperImages=new String[0];
    private MyTextView bannerNumTv;
    private MyTextView messageTv;
    /**
     * The total image count as text, used by the page listener. It stays null until goodsInfo has
     * been applied.
     */
    private String numString;
    private MyTextView goodsInfoTitleTv;
    private MyTextView preInfoTitleTv;
    private ImageView preferIcon;
    private MyTextView goodsInfoPrice;
    private MyTextView goodsInfoOldPrice;
    private MyTextView goodsInfoCutTv;
    private MyTextView goodsInfoStartTv;
    private MyTextView goodsInfoStoke;
    private MyTextView goodsInfoFreigt;
    private MyTextView goodsInfoLightTv;
    private MyTextView goodsInfoBrandInfo;
    private RelativeLayout timeLayout;
    private ImageView upAllowImage;
    private ImageView downAllowImage;
    private ImageView brandImage;
    private MyTextView timeTv;
    private RelativeLayout timeView;

    /**
     * Checked by the tick thread on every pass. The Handler clears it when the countdown reaches
     * zero, and onDestroy clears it too.
     */
    private boolean isLoop = true;
    /**
     * Non-null once started, so onViewCreated never starts a second tick thread on the same
     * fragment instance.
     */
    private Thread tickThread;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        if(bundle!=null){
            goodsInfo=(GoodsInfo) bundle.getSerializable("info");
        }
        return inflater.inflate(R.layout.scroll_fragment,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager=(ViewPager) view.findViewById(R.id.good_info_icons);
        bannerNumTv=(MyTextView) view.findViewById(R.id.goods_icon_num);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second of five pages shows "2/5".
                bannerNumTv.setText(String.valueOf(position+1)+"/"+numString);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        messageTv=(MyTextView) view.findViewById(R.id.show_message);
        upAllowImage=(ImageView) view.findViewById(R.id.allow_up_icon);
        downAllowImage=(ImageView) view.findViewById(R.id.allow_down_icon);
        // The up arrow shows and the down arrow is hidden, which matches the icon state that
        // setStatus("close") gives.
        downAllowImage.setVisibility(View.INVISIBLE);
        goodsInfoTitleTv=(MyTextView) view.findViewById(R.id.good_info_title);
        preInfoTitleTv=(MyTextView) view.findViewById(R.id.prefer_good_info_title);
        preferIcon=(ImageView) view.findViewById(R.id.prefer_item_icon);
        goodsInfoPrice=(MyTextView) view.findViewById(R.id.goods_info_price);
        goodsInfoOldPrice=(MyTextView) view.findViewById(R.id.goods_info_ord_price);
        goodsInfoStartTv=(MyTextView) view.findViewById(R.id.goods_info_start);
        goodsInfoCutTv=(MyTextView) view.findViewById(R.id.goods_info_cut);
        goodsInfoStoke=(MyTextView) view.findViewById(R.id.goods_info_stoke);
        goodsInfoFreigt=(MyTextView) view.findViewById(R.id.goods_info_freight);
        goodsInfoLightTv=(MyTextView) view.findViewById(R.id.goods_info_light);
        goodsInfoBrandInfo=(MyTextView) view.findViewById(R.id.goods_info_brand_info);
        timeTv=(MyTextView) view.findViewById(R.id.snap_time_tv);
        timeLayout=(RelativeLayout) view.findViewById(R.id.push_item_view);
        timeView=(RelativeLayout) view.findViewById(R.id.goods_time_layout);

        brandImage=(ImageView) view.findViewById(R.id.goods_info_brand_icon);

        if(goodsInfo != null){
            // With buyStatus 1, both time rows show unless type is 0. Any other status hides only
            // timeLayout and leaves timeView as the layout defines it.
            if(goodsInfo.getBuyStatus()==1){
                if(goodsInfo.getType()==0){
                    timeView.setVisibility(View.INVISIBLE);
                    timeLayout.setVisibility(View.INVISIBLE);
                }else{
                    timeView.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);

                }
            }else {
                timeLayout.setVisibility(View.INVISIBLE);
            }
            String [] images=goodsInfo.getImages();
            // getImages must be non-null, because its length drives the counter.
            paperImages=images;
            paperAdapter=new GoodsInfoPagerAdapter(paperImages,getActivity().getLayoutInflater());
            viewPager.setAdapter(paperAdapter);
            int bannerSize=images.length;
            numString=String.valueOf(bannerSize);
            bannerNumTv.setText("1/"+numString);
            paperAdapter.notifyDataSetChanged();
            if(goodsInfo.getChannelId()==1){
                preferIcon.setVisibility(View.VISIBLE);
                preInfoTitleTv.setVisibility(View.VISIBLE);
                goodsInfoTitleTv.setVisibility(View.GONE);
                // The leading spaces indent the title inside the preferred-channel title view.
                preInfoTitleTv.setText("      "+goodsInfo.getTitle());
            }else{
                preferIcon.setVisibility(View.GONE);
                preInfoTitleTv.setVisibility(View.GONE);
                goodsInfoTitleTv.setVisibility(View.VISIBLE);
                goodsInfoTitleTv.setText(goodsInfo.getTitle());
            }
            goodsInfoTitleTv.setText(goodsInfo.getTitle());
            goodsInfoPrice.setText("￥"+goodsInfo.getPrice());
            goodsInfoOldPrice.setText("￥"+goodsInfo.getOriginalPrice());
            // ORs in the strike-through flag so the old price is crossed out and the paint's other
            // flags are kept.
            goodsInfoOldPrice.getPaint().setFlags(goodsInfoOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(goodsInfo.isHasPriceRange()){
                goodsInfoStartTv.setVisibility(View.VISIBLE);
            }else{
                goodsInfoStartTv.setVisibility(View.GONE);
            }
            goodsInfoCutTv.setText("("+goodsInfo.getDiscount()+"折)");
            goodsInfoStoke.setText("库存："+ goodsInfo.getStock()+"件");
            goodsInfoFreigt.setText("运费￥："+ goodsInfo.getFreight());
            goodsInfoLightTv.setText("商品亮点："+goodsInfo.getRemark());
            // trim only removes whitespace at the ends of the remark, so the five-character label
            // "商品亮点：" stays at indices 0 to 4.
            String takeAddString = goodsInfoLightTv.getText().toString().trim();
            SpannableStringBuilder takebuilder = new SpannableStringBuilder(takeAddString);
            ForegroundColorSpan takeSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.grey_666666));
            // The grey span runs from index 5 to the end, covering only the remark. An empty
            // remark gives the empty range 5 to 5.
            takebuilder.setSpan(takeSpan,5, takeAddString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The label characters 0 to 5 get the highlight text style, separate from the grey
            // remark.
            takebuilder.setSpan(new TextAppearanceSpan(getActivity(),  R.style.item_goods_info_light),0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            goodsInfoLightTv.setText(takebuilder);
            // getBrand must be non-null here, and so must its logo path on the next line.
            goodsInfoBrandInfo.setText(goodsInfo.getBrand().getDescription());
            String imagespath=goodsInfo.getBrand().getLogoImage();
            ImageLoader imgLoader=new ImageLoader(getActivity());
            try {
                // Paths starting with "http" load over the network, and "content" paths load from
                // a content URI stream. Any other prefix leaves the brand image unchanged, and a
                // thrown exception is only printed.
                if (imagespath.startsWith("http")) {
                    imgLoader.loadImage(imagespath, brandImage,  true, false,true);
                } else if (imagespath.startsWith("content")) {
                    imgLoader.loadImageByUriStream(imagespath, brandImage,  false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The timer runs only for buyStatus 1 and only if no tick thread has been started yet.
            if (goodsInfo.getBuyStatus() == 1 && tickThread == null) {
                // 每秒推进当前时间并刷新倒计时
                tickThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isLoop) {
                            // Sleeps before the first update, so the countdown text first changes
                            // about one second after the view appears.
                            SystemClock.sleep(1000);
                            // Parses the stored current time, adds one second through Calendar and
                            // writes it back. For example, 23:59:59 becomes 00:00:00 of the next
                            // day. A parse failure leaves the time unchanged for that tick.
                            if (goodsInfo.getBuyStatus() == 1) {
                                String time = goodsInfo.getCurrentTime();
                                Calendar out = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date = df.parse(time);
                                    out.setTime(date);

                                    out.add(Calendar.SECOND, +1);

                                    Date now = out.getTime();
                                    String nowTime = df.format(now);
                                    goodsInfo.setCurrentTime(nowTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Sent every pass, even if buyStatus has changed, so the Handler
                            // recomputes the display each second.
                            handler.sendEmptyMessage(0);

                        }
                    }
                });
                tickThread.start();
            }
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment. handleMessage therefore runs there and can touch timeTv.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date endDate;
            Date currentDate;
            try {
                endDate = df.parse(goodsInfo.getEndTime());
                currentDate = df.parse(goodsInfo.getCurrentTime());
                // l is the milliseconds left. A value at or below zero is clamped to 0 so the
                // display shows zeros, and the tick loop stops after its current pass.
                long l = endDate.getTime() - currentDate.getTime();
                if (l <= 0) {
                    l = 0;
                    isLoop = false;
                }
                // Splits l into days, hours, minutes and seconds, subtracting the larger units
                // each time. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                // second, shown as "剩1天 01:01:01".
                long day = l / (24 * 60 * 60 * 1000);
                long hour = (l / (60 * 60 * 1000) - day * 24);
                long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
                long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                String hourString=hour+"";
                String minString=min+"";
                String sString=s+"";
                // Pads hours, minutes and seconds below 10 to two digits. Days stay unpadded.
                if(hour<10){
                    hourString="0"+hour;
                }
                if(min<10){
                    minString="0"+min;
                }
                if(s<10){
                    sString="0"+s;
                }

                // Console trace of the same values, where hour and minute are unpadded.
                System.out.println("" + day + "天" + hour + "小时" + min + "分" + sString + "秒");
                timeTv.setText("剩"+day+"天 "+hourString+":"+minString+":"+sString);

            } catch (Exception e) {

            }
        };};

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the tick loop after its current sleep. The thread can still send one more message
        // after this point.
        isLoop = false;
    }

    /**
     * "open" shows the down arrow with the pull-down hint, and "close" shows the up arrow with the
     * pull-up hint. Any other string changes nothing. The views are bound in onViewCreated, so
     * calling this earlier would dereference null fields.
     */
    public void setStatus(String status){
        if("open".equals(status)){
            downAllowImage.setVisibility(View.VISIBLE);
            upAllowImage.setVisibility(View.INVISIBLE);
            messageTv.setText("下拉查看商品详情");
        }else if("close".equals(status)){
            downAllowImage.setVisibility(View.INVISIBLE);
            upAllowImage.setVisibility(View.VISIBLE);
            messageTv.setText("上拉查看图文详情");
        }
    }
}
