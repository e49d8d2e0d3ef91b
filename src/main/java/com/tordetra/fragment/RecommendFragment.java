/*
 * Shows the items of an AlbumDetail.RecommendModel in a two-column grid. newInstance stores the
 * model in the argument Bundle. initViews reads the model back and sets up the RecyclerView, and
 * bindData fills an adapter with the model's items. bindData uses both the RecyclerView and the
 * model that initViews sets, so it must run after initViews.
 */
package com.tordetra.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talbetra.qqs.R;
import com.tordetra.adapter.base.EfficientRecyclerAdapter;
import com.tordetra.adapter.base.RecommendViewHolder;
import com.tordetra.bean.AlbumDetail;

public class RecommendFragment extends BaseFragment{

    private static final String PARAM_RECOMMENDMODEL="param_recommendModel";
    private RecyclerView mRecyclerView;
    private EfficientRecyclerAdapter mAdapter;
    private AlbumDetail.RecommendModel recommendModel;
    public static RecommendFragment newInstance(final AlbumDetail.RecommendModel recommendModel){
        final Bundle args=new Bundle();
        // The model is stored as a Serializable under PARAM_RECOMMENDMODEL, the same key initViews
        // reads back.
        args.putSerializable(PARAM_RECOMMENDMODEL,recommendModel);
        final RecommendFragment fragment=new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fra_recommend;
    }

    @Override
    protected void initViews() {
        final Bundle data=getArguments();
        // If no arguments were set, recommendModel keeps its null default.
        if (data!=null){
            recommendModel=(AlbumDetail.RecommendModel)data.get(PARAM_RECOMMENDMODEL);
        }
        mRecyclerView=(RecyclerView)bindView(R.id.recyclerview_recommend);
        mRecyclerView.setLayoutManager(bindGridLayoutManager(2));
    }

    @Override
    public void bindData() {
        // The adapter starts from an empty array and receives the items through addAll below; each
        // item is bound with RecommendViewHolder and item_recommend_list.
        mAdapter=new EfficientRecyclerAdapter<AlbumDetail.RecommendModel.ItemsEntity>(R.layout.item_recommend_list, RecommendViewHolder.class,new AlbumDetail.RecommendModel.ItemsEntity[]{});
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addAll(recommendModel.getItems());
    }

    @Override
    public void onClick(final View v) {

    }
    /**
     * Returns a vertical grid with spanCount columns for this fragment's activity; initViews
     * passes 2.
     */
    public GridLayoutManager bindGridLayoutManager(final int spanCount)
    {
        //网格列表布局管理器
        final GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(), spanCount);

        return gridLayoutManager;
    }
}
