/*
 * Shows one album passed in as a serialized argument: a header with title, description and main
 * image, a list of sub-albums, and a footer holding recommendations and comments. initViews picks
 * one of three lists by the album's type (1, 2 or 3), gives it its own adapter, the shared header
 * and footer, and a click handler that opens a detail screen. bindData then fills the header, the
 * chosen adapter and the footer. A bus subscription made during view setup adds newly posted
 * comments to the shared comment model and redraws the comment footer; onDestroy removes it.
 */
package com.tordetra.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.bumptech.glide.Glide;
import com.talbetra.common.RxBusManager;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.tordetra.activity.DiaryInfoPageActivity;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.activity.ThemeInfoActivity;
import com.tordetra.adapter.AlbumDetailViewHolder;
import com.tordetra.adapter.DiaryAlbumViewHolder;
import com.tordetra.adapter.ShopAlbumViewHolder;
import com.tordetra.adapter.base.EfficientAdapter;
import com.tordetra.adapter.base.EfficientRecyclerAdapter;
import com.tordetra.bean.AlbumDetail;
import com.tordetra.bean.CommentItem;
import com.tordetra.view.CommentEvent;
import com.tordetra.view.CommentViewDetail;
import com.tordetra.view.RecommendView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AlbumDetailFragment extends BaseFragment {
    /**
     * Read from the arguments in initViews; initViews, bindData and the comment handler all
     * dereference it without a null check.
     */
    private AlbumDetail albumDetail;
    private static final String PARAM_ALBUM_DETAIL = "param_album_detail";
    private static final String PARAM_COMMENT_MODEL = "param_comment_model";
    /**
     * Set from the album in bindData and passed to the comment footer.
     */
    private int id;
    /**
     * Only the adapter matching the album type is created; the other two stay null, and bindData
     * repeats the same type test so it only touches the one that exists.
     */
    private EfficientRecyclerAdapter mAdapter,mAdapter2,mAdapter3;
    private View headerView;
    private MyTextView mTv_title, mTv_content;
    private ImageView mIv_albunm_detail;
    /**
     * 1 selects the theme/evaluation list, 2 the diary list, 3 the snap goods list; any other
     * value creates no adapter and leaves visibility as the layout set it.
     */
    private int type;
    /**
     * Starts empty and is replaced in bindData by the album's list, which is the same list the
     * click handlers index into.
     */
    private List<AlbumDetail.SubAlbumsEntity> subAlbums;
    private Context mContext;
    private FamiliarRecyclerView mListView,mRecyclerView,mRecyclerView_snap;
    private Observable<CommentEvent> commentObs;
    private RecommendView recommendView;
    private CommentViewDetail commentViewDetail;
    private View footView;
    /**
     * Assigned in bindData and then changed in place by the comment event handler.
     */
    private AlbumDetail.CommentModelEntity commentModel;

    public static AlbumDetailFragment newInstance(AlbumDetail albumDetail) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ALBUM_DETAIL, albumDetail);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_album_detail;
    }

    @Override
    protected void initViews() {
        // Registered before the arguments are read. An event that arrives before bindData finds
        // commentModel null; the exception is caught in the handler and the event is dropped.
        registerObservable();
        Bundle data = getArguments();
        if (data != null) {
            // The album must be in the arguments, because its type is read a few lines below.
            albumDetail = (AlbumDetail) data.get(PARAM_ALBUM_DETAIL);
        }
        mContext = getActivity();
        type = albumDetail.getType();
        subAlbums = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the header has no layout params until they are set below.
        headerView = inflater.inflate(R.layout.headview_album, null);
        footView = inflater.inflate(R.layout.footview_album,null);
        recommendView  = (RecommendView) footView.findViewById(R.id.recommend_view);
        commentViewDetail = (CommentViewDetail) footView.findViewById(R.id.comment_view_detail);

        mTv_title = (MyTextView) headerView.findViewById(R.id.tv_title);
        mTv_content = (MyTextView) headerView.findViewById(R.id.tv_content);
        mIv_albunm_detail = (ImageView) headerView.findViewById(R.id.iv_albunm_detail);

        TextPaint tp = mTv_title.getPaint();
        tp.setFakeBoldText(true);  //设置文字的粗体
        mListView = (FamiliarRecyclerView) bindView(R.id.lv_album_detail);
        mRecyclerView = (FamiliarRecyclerView) bindView(R.id.recyclerview_diary_album);
        mRecyclerView_snap = (FamiliarRecyclerView) bindView(R.id.recyclerview_snap_album);
        // Without these params the header would not span the list width; MATCH_PARENT by
        // WRAP_CONTENT makes it fill the width and size to its content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);

        // Each branch makes exactly one of the three lists visible and attaches the same header
        // and footer to it.
        if (type == 1) {
            mListView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView_snap.setVisibility(View.GONE);
            mAdapter = new EfficientRecyclerAdapter<>(R.layout.album_detail_item, AlbumDetailViewHolder.class, new AlbumDetail.SubAlbumsEntity[0]);
            mListView.setAdapter(mAdapter);
            mListView.addHeaderView(headerView);
            mListView.addFooterView(footView);
            mAdapter.setOnItemClickListener(new EfficientAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(EfficientAdapter adapter, View view, Object object, final int position) {
                    // The click position is reduced by one before indexing subAlbums, so position
                    // 1 maps to subAlbums.get(0).
                    AlbumDetail.SubAlbumsEntity subAlbumsEntity = subAlbums.get(position - 1);
                    int type = subAlbumsEntity.getType();
                    int itemId = subAlbumsEntity.getDataId();
                    // Item type 2 opens the theme screen and type 3 the evaluation screen, each
                    // with the item id and the zero-based index; any other item type is ignored.
                    if (type == 2) {//专题
                        Intent intent = new Intent(mContext, ThemeInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("themeId", itemId);
                        bundle.putInt("position", (position - 1));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (type == 3) {//测试评测
                        Intent intent = new Intent(mContext, EvaInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("evaId", itemId);
                        bundle.putInt("position", (position - 1));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        } else if (type == 2) {
            mListView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView_snap.setVisibility(View.GONE);

            mAdapter2 = new EfficientRecyclerAdapter<>(R.layout.item_diary_album, DiaryAlbumViewHolder.class,
                    new AlbumDetail.SubAlbumsEntity[0]);
            mRecyclerView.setAdapter(mAdapter2);
            mRecyclerView.addHeaderView(headerView);
            mRecyclerView.addFooterView(footView);
            mAdapter2.setOnItemClickListener(new EfficientAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(EfficientAdapter adapter, View view, Object object, final int position) {
                    AlbumDetail.SubAlbumsEntity subAlbumsEntity = subAlbums.get(position-1);
                    int type = subAlbumsEntity.getType();
                    int itemId = subAlbumsEntity.getDataId();
                    // Only item type 4 opens a diary page; other item types do nothing on click.
                    if(type==4){
                        Intent intent=new Intent(mContext, DiaryInfoPageActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("diaryId", itemId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        } else if (type == 3) {
            mListView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView_snap.setVisibility(View.VISIBLE);
            mAdapter3 = new EfficientRecyclerAdapter<>(R.layout.item_shop_album, ShopAlbumViewHolder.class,
                    new AlbumDetail.SubAlbumsEntity[0]);
            mRecyclerView_snap.setAdapter(mAdapter3);
            mRecyclerView_snap.addHeaderView(headerView);
            mRecyclerView_snap.addFooterView(footView);
            mAdapter3.setOnItemClickListener(new EfficientAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(EfficientAdapter adapter, View view, Object object, final int position) {
                    AlbumDetail.SubAlbumsEntity subAlbumsEntity = subAlbums.get(position-1);
                    subAlbumsEntity.getType();
                    int itemDataId  = subAlbumsEntity.getDataId();
                    // Every item in this list opens the goods screen, whatever its type, and it is
                    // started through the hosting activity.
                    Intent intent=new Intent(mContext, SnapGoodsInfoActivity.class);
                    intent.putExtra("goodsId", itemDataId);
                    mContext.startActivity(intent);
                }
            });
        }
        // Hides recommendations when there is no model or its item list is empty; when a model is
        // present its items list must not be null.
        if (albumDetail.getRecommendModel() == null || albumDetail.getRecommendModel().getItems().size() == 0) {
            recommendView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData() {
        // Must run after initViews, because it uses the views and the adapter created there.
        mTv_title.setText(albumDetail.getTitle());
        mTv_content.setText(albumDetail.getDescription());
        // The same default image is shown while loading and when loading fails; the request is
        // tied to this fragment's lifecycle.
        Glide.with(this).load(albumDetail.getMainImage()).placeholder(R.mipmap.home_load_def).error(R.mipmap.home_load_def).into(mIv_albunm_detail);
        // After this assignment the adapter and the click handlers share one list, so indices stay
        // in step.
        subAlbums = albumDetail.getSubAlbums();
        id = albumDetail.getId();
        if (type == 1) {
            mAdapter.addAll(subAlbums);
        } else if (type == 2) {
            mAdapter2.addAll(subAlbums);
        } else if (type == 3) {
            mAdapter3.addAll(subAlbums);
        }
        AlbumDetail.RecommendModel recommendModel = albumDetail.getRecommendModel();
        // Only a null model is handled here; the empty-items case was already hidden in initViews.
        if (recommendModel == null){
            recommendView.setVisibility(View.GONE);
        }
        recommendView.buid(recommendModel);

        commentModel = albumDetail.getCommentModel();
        // The album id and its comment count go with the model; the comment handler repeats this
        // call to redraw after a new comment.
        commentViewDetail.build(commentModel,id,8,albumDetail.getCommentNum());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Pairs with registerObservable so the bus stops delivering events to this fragment.
        super.onDestroy();
        unRegisterObservable();
    }

    private void registerObservable(){
        // Registered under the event class name; unregistering uses the same key and this
        // observable.
        commentObs = RxBusManager.getInstance().register(CommentEvent.class.getName(),CommentEvent.class);
        // Events are moved to the main thread because the handler rebuilds a view.
        commentObs.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentEvent>() {
            @Override
            public void call(CommentEvent commentEvent) {
                try {
                    CommentEvent.UpdataType updataType = commentEvent.getUpdataType();
                    // The redraw below uses the id carried by the event, not the fragment's id
                    // field.
                    int id = commentEvent.getId();
                    Object result = commentEvent.getResult();
                    // Only COMMENT events change anything; every other type is ignored.
                    switch (updataType) {
                        case COMMENT:
                            List<CommentItem> comments = commentModel.getComments();
                            int totalCount = commentModel.getTotalCount();

                            // The new comment goes to the front of the list, and both the model's
                            // total and the album's comment count rise by one, for example 5 to 6,
                            // since the pre-increment stores the raised value.
                            comments.add(0, (CommentItem) result);
                            commentModel.setComments(comments);
                            commentModel.setTotalCount(++totalCount);
                            int commentNum = albumDetail.getCommentNum();
                            albumDetail.setCommentNum(++commentNum);
                            commentViewDetail.build(commentModel, id, 8,albumDetail.getCommentNum());
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){

                }
            }
        });
    }
    private void unRegisterObservable(){
        // Null when initViews never ran, in which case there is nothing to unregister.
        if (commentObs!=null){
            RxBusManager.getInstance().unregister(CommentEvent.class.getName(),commentObs) ;
        }
    }
}
