/*
 * Comment preview block that shows a total-count title, up to three comment rows, and a load-more
 * row when there are more. Each call to build clears the container and refills it from the album's
 * comment model.
 */
package com.tordetra.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.activity.CommentPageActivity;
import com.tordetra.bean.AlbumDetail;
import com.tordetra.bean.CommentItem;

import java.util.List;

public class CommentViewDetail  extends RelativeLayout {

    private Context mContext;
    private View view_load_more;
    private LinearLayout mll_container;
    private TextView mTv_title_num;

    public CommentViewDetail(Context context)
    {
        this(context, null);
    }

    public CommentViewDetail(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CommentViewDetail(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_comment, this);
        initView();
    }

    private void initView()
    {
        mTv_title_num=(TextView) findViewById(R.id.tv_title_num);
        mll_container=(LinearLayout) findViewById(R.id.llContent);
        // The load-more row is inflated once without a parent and reused. build removes all
        // container children first, so the row is never added twice.
        view_load_more=View.inflate(getContext(), R.layout.item_view_load_more, null);
    }



    /**
     * commentNum, not the size of the model's list, bounds the rows: 5 shows three rows plus the
     * load-more row, and 2 shows two rows and none. The comment list must hold at least
     * min(commentNum, 3) items.
     */
    public void build(final AlbumDetail.CommentModelEntity commentMode, final int albumId, final int type, int commentNum) {

        if (commentMode==null){
            // In this case the container is cleared.
            mll_container.removeAllViews();
            mTv_title_num.setText("-共0条评价-");
        }else {
            mll_container.removeAllViews();
            // The title comes from the model's totalCount, so a totalCount of 5 gives -共5条评价-.
            String title= String.format("共%s条评价",commentMode.getTotalCount());
            mTv_title_num.setText("-"+title+"-");
            List<CommentItem> comments=commentMode.getComments();
            int num=commentNum;
            if (num!=0){
                for (int i = 0; i < (num >= 3?3:num); i++)
                {
                    CommentItemView view = CommentItemView.create(mContext);
                    CommentItem commentsEntity=comments.get(i);
                    view.setData(commentsEntity);
                    // Each row is tagged with its commenter's user id, and the load-more row with
                    // -1.
                    view.setTag(commentsEntity.getUserId());
                    mll_container.addView(view);
                }
                if (num > 3) {
                    view_load_more.setTag(-1);
                    mll_container.addView(view_load_more);
                    view_load_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the full comment page with the album id and type. No NEW_TASK
                            // flag is set here, so the activity starts from mContext as given.
                            Intent it = new Intent(mContext, CommentPageActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("itemId", albumId);
                            b.putInt("type", type);
                            it.putExtras(b);
                            mContext.startActivity(it);
                        }
                    });
                }

            }

        }

    }
}
