/*
 * Custom RelativeLayout row that inflates a comment item layout into itself and fills an avatar, a
 * name, a time and a content text from the CommentItem passed to setData.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.util.GlideImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.CommentItem;

public class CommentItemView extends RelativeLayout {
    private MyTextView mTv_name;
    private MyTextView mTv_time;
    private MyTextView mTv_content;
    private ImageView  mIv_head;
    private Context    mContext;
    public CommentItemView(Context context)
    {
        this(context, null);
        this.mContext = context;
    }

    public CommentItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * Every constructor ends here. mContext is set before inflation because the inflater uses it,
     * and initView must run after inflate so that its lookups find the inflated children.
     */
    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_comment_view, this);
        initView();
    }

    /**
     * Factory that takes only a Context, so the view gets no attributes and default style 0.
     */
    public static CommentItemView create(Context context)
    {
        return new CommentItemView(context);
    }
    private void initView() {
        mIv_head=(ImageView) findViewById(R.id.iv_head);
        mTv_name=(MyTextView) findViewById(R.id.tv_name);
        mTv_time=(MyTextView) findViewById(R.id.tv_time);
        mTv_content=(MyTextView) findViewById(R.id.tv_content);

    }
/**
 * A null entity is ignored and the views keep whatever they already show. Otherwise the avatar
 * loads through GlideImageLoader, with default_head passed for both of its resource arguments.
 */
public void setData(CommentItem commentsEntity) {
        if (commentsEntity!=null) {
            GlideImageLoader.load(mContext,commentsEntity.getUserAvatar(),R.mipmap.default_head,R.mipmap.default_head,mIv_head);
            mTv_name.setText(commentsEntity.getUserName());
            mTv_time.setText(commentsEntity.getTimestamp());
            mTv_content.setText(commentsEntity.getContent());
        }
}

}
