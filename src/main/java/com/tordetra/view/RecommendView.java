/*
 * Shows the recommended entries of an album detail in a two-column grid and opens a detail screen
 * when an entry is tapped. Every constructor inflates the same layout and runs initViews, which
 * sets up the grid and the click handling; buid must then be called to attach the adapter and load
 * the model's items. The click handler looks up the tapped entry in the items field that buid
 * replaced, so positions match the adapter's contents.
 */
package com.tordetra.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.talbetra.qqs.R;
import com.tordetra.activity.AlbumDetailActivity;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.ThemeInfoActivity;
import com.tordetra.adapter.base.EfficientAdapter;
import com.tordetra.adapter.base.EfficientRecyclerAdapter;
import com.tordetra.adapter.base.RecommendViewHolder;
import com.tordetra.bean.AlbumDetail;

import java.util.ArrayList;
import java.util.List;

public class RecommendView extends RelativeLayout {
    private List<AlbumDetail.RecommendModel.ItemsEntity> items;
    private Context mContext;
    private FamiliarRecyclerView mRecyclerView;
    private EfficientRecyclerAdapter mAdapter;
    private AlbumDetail.RecommendModel recommendModel;

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.fra_recommend, this);
        initViews();
    }

    public RecommendView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.fra_recommend, this);
        initViews();
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.fra_recommend, this);
        initViews();
    }

    private void initViews() {
        // Starts empty so the field is never null before buid supplies the real list.
        items = new ArrayList<>();
        mRecyclerView = (FamiliarRecyclerView) findViewById(R.id.recyclerview_recommend);
        mRecyclerView.setLayoutManager(bindGridLayoutManager(2));
        mAdapter = new EfficientRecyclerAdapter<AlbumDetail.RecommendModel.ItemsEntity>(R.layout.item_recommend_list, RecommendViewHolder.class);

        mAdapter.setOnItemClickListener(new EfficientAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(EfficientAdapter adapter, View view, Object object, int position) {
                AlbumDetail.RecommendModel.ItemsEntity itemsEntity = items.get(position);
                int type = itemsEntity.getType();
                int itemId = itemsEntity.getId();
                // The entry type picks the target: 2 opens the theme screen, 3 the evaluation
                // screen, 8 the album screen, and any other type does nothing. For example, an
                // entry with type 3 and id 57 at position 4 starts EvaInfoActivity with evaId 57
                // and position 4.
                if (type == 2) {
                    Intent intent = new Intent(mContext, ThemeInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("themeId", itemId);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires the new task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (type == 3) {
                    Intent intent = new Intent(mContext, EvaInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("evaId", itemId);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (type == 8) {
                    AlbumDetailActivity.start(mContext, itemId);
                }
            }
        });
    }

    public GridLayoutManager bindGridLayoutManager(int spanCount) {// 初始化GridLayoutManager
        // With the default vertical orientation, spanCount is the number of columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, spanCount);
        return gridLayoutManager;
    }

    public void buid(AlbumDetail.RecommendModel recommendModel) {
        this.recommendModel = recommendModel;
        // The adapter is attached here rather than in initViews, so the grid stays empty until a
        // model arrives.
        mRecyclerView.setAdapter(mAdapter);
        items = recommendModel.getItems();
        mAdapter.addAll(items);
    }
}
