/*
 * Builds rows of living_list_item for LivingItem entries. The poster's name, label, time, avatar,
 * score image and text come from the item's evaluation, while the title, goods image, counts,
 * favorite icon and status flag come from the item itself. Score strings are turned into drawable
 * ids through the map passed to the constructor. The share, favorite and comment areas of every
 * row send their clicks to this adapter's onClick, which reads the row position from the view's
 * tag and forwards it to the matching LivingCallBack method.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.LivingItem;

import java.util.HashMap;

public class LivingListAdapter extends BaseListAdapter<LivingItem> implements View.OnClickListener{

    /**
     * Used for the image loader configuration and to resolve the score and status drawables.
     */
    private Context mContext;
    /**
     * onClick calls this without a null check, so it must be non-null once rows can be tapped.
     */
    private LivingCallBack livingCallBack;
    /**
     * Maps an evaluation's score string to a drawable resource id. It is read on every row that
     * has an evaluation, so it must not be null.
     */
    private HashMap<String, Integer> scroMap;

    /**
     * The map is kept by reference, so entries the caller adds later are seen by rows bound after
     * that.
     */
    public LivingListAdapter(Context context, LivingCallBack livingCall, HashMap<String, Integer> map) {
        super(context);
        mContext = context;
        livingCallBack = livingCall;
        scroMap = map;
        setItemViewResource(R.layout.living_list_item);
    }

    /**
     * Resources.getDrawable(int), used for the score and status images, is deprecated, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {
        View view = null;
        // Reuses a recycled row when one is given. Otherwise a new row is inflated without
        // attaching it to parent.
        if (convertView == null) {
            view = getInflater().inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        LivingItem item = getItem(position);
        // 获取ImageLoader
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader has to be initialized before the displayImage calls at the end of this
        // method.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        
        CircleImageView headIcon = (CircleImageView) view.findViewById(R.id.living_item_user_head);
        
        TextView nameTv = (TextView) view.findViewById(R.id.living_item_name);
        if (item.getEvaluation() != null) {
            nameTv.setText(item.getEvaluation().getUserName());
        }else {
            nameTv.setText("");
        }
        
        TextView userLabel = (TextView) view.findViewById(R.id.living_item_label);
        // labelStr starts empty, so a missing evaluation falls into the hidden branch below. The
        // check there also covers a null tag value.
        String labelStr = "";
        if (item.getEvaluation() != null) {
            labelStr = item.getEvaluation().getUserTagValue();
        }
        
        // The label is shown only for a non-null, non-empty string. For example, null or "" gives
        // GONE, so the label takes no space in the row.
        if (labelStr != null && !"".equals(labelStr)) {
            userLabel.setVisibility(View.VISIBLE);
            userLabel.setText(labelStr);
        }else {
            userLabel.setVisibility(View.GONE);
        }
        
        TextView timeTv = (TextView) view.findViewById(R.id.living_item_time);
        if (item.getEvaluation() != null) {
            timeTv.setText(item.getEvaluation().getTimestamp());
        }else {
            timeTv.setText("");
        }
        
        ImageView gIcon = (ImageView) view.findViewById(R.id.living_item_icon);
        
        ImageView scoreImg = (ImageView) view.findViewById(R.id.living_item_score);
        if (item.getEvaluation() != null) {
            String score = item.getEvaluation().getScore();
            // The score string is used as the key exactly as given. With an entry "5" mapped to a
            // drawable id, a score of "5" shows that image, while "5.0" or null finds no key and
            // the image becomes GONE.
            if (scroMap.containsKey(score)) {
                int id = scroMap.get(score);
                scoreImg.setVisibility(View.VISIBLE);
                scoreImg.setImageDrawable(mContext.getResources().getDrawable(id));
            }else {
                scoreImg.setVisibility(View.GONE);
            }
        }else {
            scoreImg.setVisibility(View.GONE);
        }
        
        TextView title = (TextView) view.findViewById(R.id.living_item_title);
        // The title comes from the item itself, so it is set even when the evaluation is missing.
        title.setText(item.getTitle());
        
        TextView content = (TextView) view.findViewById(R.id.living_item_content);
        if (item.getEvaluation() != null) {
            content.setText(item.getEvaluation().getContent());
        }else {
            content.setText("");
        }
        
        TextView commNum = (TextView) view.findViewById(R.id.living_item_comm_num);
        // Counts go through String.valueOf so that setText receives text. Passing the int directly
        // would call the resource-id overload of setText.
        commNum.setText(String.valueOf(item.getCommentNum()));
        
        TextView collNum = (TextView) view.findViewById(R.id.living_item_coll_num);
        collNum.setText(String.valueOf(item.getFavoriteNum()));
        
        TextView shareNum = (TextView) view.findViewById(R.id.living_item_share_num);
        shareNum.setText(String.valueOf(item.getShareNum()));
        
        ImageView collImage = (ImageView) view.findViewById(R.id.living_item_coll_icon);
        ImageView collPressImage = (ImageView) view.findViewById(R.id.living_item_coll_press_icon);
        
        // Exactly one of the two favorite icons is visible. INVISIBLE rather than GONE keeps the
        // hidden one's space, so swapping them does not shift the row's layout.
        if (item.isHasFavorite()) {
            collPressImage.setVisibility(View.VISIBLE);
            collImage.setVisibility(View.INVISIBLE);
        }else {
            collPressImage.setVisibility(View.INVISIBLE);
            collImage.setVisibility(View.VISIBLE);
        }
        
        ImageView flagImage = (ImageView) view.findViewById(R.id.living_item_order_flag);
        
        int status = item.getStatus();
        // Statuses -1, -2 and -3 each pick a flag drawable: item_under_icon, item_sell_item and
        // item_lose_icon. Any other value sets the flag to GONE, which also clears a flag left on
        // a recycled row.
        if (status == -1) {
            flagImage.setVisibility(View.VISIBLE);
            flagImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_under_icon));
        }else if (status == -2) {
            flagImage.setVisibility(View.VISIBLE);
            flagImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_sell_item));
        }else if (status == -3) {
            flagImage.setVisibility(View.VISIBLE);
            flagImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_lose_icon));
        }else {
            flagImage.setVisibility(View.GONE);
        }
        
        RelativeLayout shareLayout = (RelativeLayout) view.findViewById(R.id.living_item_share);
        // The listener and tag are set on every bind because a recycled row still carries the
        // position of the item it showed before. onClick reads this tag back.
        shareLayout.setOnClickListener(this);
        shareLayout.setTag(position);
        
        RelativeLayout collLayout = (RelativeLayout) view.findViewById(R.id.living_item_coll);
        collLayout.setOnClickListener(this);
        collLayout.setTag(position);
        
        RelativeLayout commLayout = (RelativeLayout) view.findViewById(R.id.living_item_comm);
        commLayout.setOnClickListener(this);
        commLayout.setTag(position);
        
        // 获取图片加载的必要配置对象，displayImage()方法中的options
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.load_image_def)
        .showImageOnFail(R.mipmap.load_image_def)
        .showImageOnLoading(R.mipmap.load_image_def)
        .cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();

        // The avatar is requested only when an evaluation exists. The goods image below is always
        // requested, and a null or empty URI shows load_image_def.
        if (item.getEvaluation() != null) {
            imageLoader.displayImage(item.getEvaluation().getUserAvatar(), headIcon, options);
        }
        
        imageLoader.displayImage(item.getImage(), gIcon, options);
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position stored in createViewWithResource. A view without an Integer
        // tag would fail this cast, so this listener belongs only on the three row areas.
        int pos = (Integer) v.getTag();
        
        // The id of the tapped area selects the callback, so one listener serves every row. Ids
        // that match no case do nothing.
        switch (v.getId()) {
        case R.id.living_item_coll:
            livingCallBack.collBtn(pos);
            break;
        case R.id.living_item_comm:
            livingCallBack.commentBtn(pos);
            break;
        case R.id.living_item_share:
            livingCallBack.shareBtn(pos);
            break;

        default:
            break;
        }
        
    }
    
    /**
     * Implemented by the object passed to the constructor. Each method receives the adapter
     * position of the row whose area was tapped, as read from that area's tag.
     */
    public interface LivingCallBack{
        /** 分享*/
        void shareBtn(int pos);
        /** 收藏*/
        void collBtn(int pos);
        /** 评论*/
        void commentBtn(int pos);
    }

}
