/*
 * Fills each goods row with its image, a first-push tag, the name, the current and original price,
 * the start time and a countdown to the end time. It also sets the visibility of several state
 * views from the item's buy status and status. The base SingleTypeAdapter supplies updater, whose
 * indices are positions in getChildViewIds, so that array and the indices in update must change
 * together.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.SnapGoods;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapListAdapter extends SingleTypeAdapter<SnapGoods> {

    private Context context;

	private int recLen = 0;

    public SnapListAdapter(Context context,
			int layoutResourceId) {
		super(context, layoutResourceId);
        this.context=context;
	}

    @Override
    protected int[] getChildViewIds() {
        // Order matters: index 0 is the image, 4 the name, 5 and 6 the two prices, 7 the
        // countdown, 8 the start time, 9 and 10 the empty and down images, 11 and 12 the push
        // layout and message, and 13 the up view.
        return new int[] { R.id.snap_item_icon, R.id.snap_top_title,R.id.push_item_view, R.id.wait_push_item_view, R.id.snap_item_name,
                R.id.snap_item_price, R.id.snap_item_cut_price, R.id.snap_time_tv,R.id.push_time_tv,R.id.snap_empty_img,R.id.snap_down_img,R.id.snap_push_layout,R.id.snap_push_msg,R.id.snap_item_up};
    }

    @Override
    protected void update(int position, final SnapGoods item) {
        String imagespath = item.getImage();
        ImageLoader imgLoader = new ImageLoader(context);
          try {
             if(imagespath.startsWith("http")){
                 imgLoader.loadImage(imagespath,updater.imageView(0), true, false,true);
             } else if(imagespath.startsWith("content")){
                 imgLoader.loadImageByUriStream(imagespath,updater.imageView(0), false, true);
             }
          } catch (Exception e) {
              e.printStackTrace();
          }

        if (item.isFristPush()) {
            updater.view(1).setVisibility(View.VISIBLE);
        }else{
            updater.view(1).setVisibility(View.GONE);
        }

        if (item.getBuyStatus() == 1){
            updater.view(2).setVisibility(View.VISIBLE);
            updater.view(3).setVisibility(View.INVISIBLE);
        }else if(item.getBuyStatus()==0){
            updater.view(2).setVisibility(View.INVISIBLE);
            updater.view(3).setVisibility(View.VISIBLE);
            updater.view(9).setVisibility(View.INVISIBLE);
            updater.view(10).setVisibility(View.INVISIBLE);
        }

        // This block runs after the buy-status block and overrides views 2, 3, 9 and 10 for status
        // -2 and -1. For other statuses only views 9 to 12 are set, so views 2 and 3 keep the
        // buy-status choice. A buy status other than 0 or 1 leaves them as the previous bind set
        // them.
        if (item.getStatus() == -2){
            updater.view(2).setVisibility(View.INVISIBLE);
            updater.view(3).setVisibility(View.VISIBLE);
            updater.view(9).setVisibility(View.VISIBLE);
            updater.view(10).setVisibility(View.INVISIBLE);
            updater.view(11).setVisibility(View.INVISIBLE);
            updater.view(12).setVisibility(View.INVISIBLE);
        }else if(item.getStatus() == -1){
            updater.view(2).setVisibility(View.INVISIBLE);
            updater.view(3).setVisibility(View.VISIBLE);
            updater.view(9).setVisibility(View.INVISIBLE);
            updater.view(10).setVisibility(View.VISIBLE);
            updater.view(11).setVisibility(View.INVISIBLE);
            updater.view(12).setVisibility(View.INVISIBLE);
        }else{
            updater.view(9).setVisibility(View.INVISIBLE);
            updater.view(10).setVisibility(View.INVISIBLE);
            updater.view(11).setVisibility(View.VISIBLE);
            updater.view(12).setVisibility(View.VISIBLE);
        }

        updater.textView(4).setText(item.getTitle());
        TextPaint paint = updater.textView(4).getPaint();
        paint.setFakeBoldText(true);

        if (item.isHasPriceRange())
            updater.textView(13).setVisibility(View.VISIBLE);
        else
            updater.textView(13).setVisibility(View.GONE);

        updater.textView(5).setText("￥"+item.getPrice());
        updater.textView(6).setText("￥"+item.getOriginalPrice());
        // The strike-through flag is added to the paint's existing flags.
        updater.textView(6).getPaint().setFlags(updater.textView(6).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


          // The start time is cut by position in the yyyy-MM-dd HH:mm:ss layout. Characters 5–6
          // give the month, 8–9 the day, and everything from index 10 on gives the time; that part
          // begins with the space before the hour, so the text has two spaces there.
          String startTime = item.getStartTime();
          String time ="抢购时间：" +startTime.substring(5,7) +"月" +startTime.substring(8,10) +"日"+" "+startTime.substring(10,startTime.length());
          updater.textView(8).setText(time);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date endDate = df.parse(item.getEndTime());
            Date currentDate = df.parse(item.getCurrentTime());
            long l = endDate.getTime() - currentDate.getTime(); //获取时间差
            if (l < 0) l = 0;
            // Each unit subtracts the larger units already taken, and a past end time counts as
            // zero. For 90,061,000 ms this gives 1 day, 25 − 24 = 1 hour, 1501 − 1440 − 60 = 1
            // minute and 90061 − 86400 − 3600 − 60 = 1 second, shown as 剩1天 01:01:01.
            long day = l / (24*60*60*1000); //根据时间差来计算天数
            long hour = (l/(60*60*1000) - day*24); //根据时间差来计算小时
            long min = ((l/(60*1000)) - day*24*60 - hour*60); //根据时间差来计算分钟
            long second = ((l/1000) - day*24*60*60 - hour*60*60 - min*60); //根据时间差来计算秒

            String h=hour+"";
            String m=min+"";
            String s=second+"";
            if (hour<10) h="0"+hour;
            if (min<10) m="0"+min;
            if (second<10) s="0"+second;

            System.out.println(day + "天" + hour + "小时" + min + "分" +s+"秒");
            // Hours, minutes and seconds are padded to two digits, but days are not. If either
            // time fails to parse, the exception is caught and this text keeps its previous value.
            updater.textView(7).setText("剩" + day + "天 "+h+ ":"+m +":"+s);

        }catch (Exception e){

        }
    }
}
