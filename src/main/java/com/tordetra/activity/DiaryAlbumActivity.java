/*
 * Shows one album's detail screen: the album id arrives as an intent extra, a single Volley
 * request named "album_detail" fetches the album, and the parsed result fills a header (title,
 * description, main image), a two-column grid of sub-albums and a footer of recommendations and
 * comments. Responses come back through the ISupportVolley callbacks, where the task name picks
 * the handler. A bus subscription opened in onCreate and closed in onDestroy prepends newly posted
 * comments for this album and bumps the shown comment count.
 */
package com.tordetra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.RxBusManager;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.DiaryAlbumViewHolder;
import com.tordetra.adapter.base.EfficientAdapter;
import com.tordetra.adapter.base.EfficientRecyclerAdapter;
import com.tordetra.bean.AlbumDetail;
import com.tordetra.bean.CommentItem;
import com.tordetra.fragment.PopFragment;
import com.tordetra.view.CommentEvent;
import com.tordetra.view.CommentView;
import com.tordetra.view.CommentViewDetail;
import com.tordetra.view.RecommendView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiaryAlbumActivity extends BaseActivity implements ISupportVolley {
    /**
     * Read from the PARAM_ID extra; stays 0 when the intent has no extras, and is also matched
     * against incoming comment events.
     */
    private int albumId;
    /**
     * Static, so every instance shares it; each onCreate replaces it with a fresh queue, and
     * onDestroy stops whichever queue it holds then.
     */
    public static RequestQueue mRequestQueue;
    private ProgressDialog progess;
    private ImageView mIv_back;
    private ImageView mIv_go_diary;
    private MyTextView mTv_title;     //标题
    private ImageView mIv_diary_album;   //主体图片
    private MyTextView mTv_content;   //描述
    private FamiliarRecyclerView mRecyclerView;  // recycle View
    private FragmentManager fm;
    private EfficientRecyclerAdapter mAdapter;   //适配器
    private RelativeLayout errorView;  //失败视图
    private RelativeLayout loadView; //加载视图
    private Button noNetBtn;
    /**
     * Extra key written by start and read back by initParam; both sides must use this same
     * constant.
     */
    private static final String PARAM_ID = "param_id";
    /**
     * Starts empty and is replaced by the server list on success, so item clicks index the same
     * list the adapter was filled with.
     */
    private List<AlbumDetail.SubAlbumsEntity> subAlbums;
    /**
     * Launches this screen for the given album id, passed as an int extra under PARAM_ID.
     */
    public static void start(Activity activity, int id) {
        Intent starter = new Intent(activity, DiaryAlbumActivity.class);
        starter.putExtra(PARAM_ID, id);
        activity.startActivity(starter);
    }
    private View headerView;
    private View footView;
    private  CommentView commentView;

    private  RecommendView recommendView;

    /**
     * Null until the detail loads; comment events rebuild the footer from this object.
     */
    private AlbumDetail.CommentModelEntity commentModel;

    /**
     * Kept so onDestroy can unregister the same observable that registerObservable obtained.
     */
    private Observable<CommentEvent> commentObs;

    private AlbumDetail albumDetail;

    private  CommentViewDetail commentViewDetail;  //底部
    private View parentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = View.inflate(this, R.layout.ac_diary_album, null);
        setContentView(parentView);
        // Order matters: the id must be read before initData sends the request, and views must
        // exist before initData binds them.
        initParam();
        initView();   //初始化 控件
        initData();
        registerObservable();
    }


    private void initParam() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
             albumId = (int) data.get(PARAM_ID);
        }
    }


    private void initView() {
        subAlbums = new ArrayList<AlbumDetail.SubAlbumsEntity>();
        fm = getSupportFragmentManager();
        // A queue is made before initData uses it in getAlbumDetail.
        mRequestQueue = Volley.newRequestQueue(this);
        progess = SystemUtil.createLoadingDialog(this, "");
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = lif.inflate(R.layout.headview_album,null);
        footView = lif.inflate(R.layout.footview_album,null);
        recommendView = (RecommendView) footView.findViewById(R.id.recommend_view);
        commentViewDetail = (CommentViewDetail)footView.findViewById(R.id.comment_view_detail);
        mTv_title = (MyTextView) headerView.findViewById(R.id.tv_title);
        mTv_content = (MyTextView)headerView.findViewById(R.id.tv_content);
        mIv_diary_album = (ImageView)headerView.findViewById(R.id.iv_albunm_detail);
        mRecyclerView = (FamiliarRecyclerView) bindView(R.id.recyclerview_diary_album);
        errorView = (RelativeLayout) bindView(R.id.error_view);
        loadView = (RelativeLayout) bindView(R.id.load_bg);
        noNetBtn = (Button)findViewById(R.id.again_btn);
        noNetBtn.setOnClickListener(this);
        mIv_back = (ImageView)bindViewWithClick(R.id.go_back);
        commentView = (CommentView)bindView(R.id.comment_view);
        mIv_go_diary = (ImageView)bindViewWithClick(R.id.go_diary);
    }



    /**
     * 初始化 数据 及 绑定数据 并 改变 控件等的 显示隐藏
     */
    private void initData() {
        mTv_title.getPaint().setFakeBoldText(true);
        if (SystemUtil.isNetworkConnected(this)) {
            errorView.setVisibility(View.GONE);
            getAlbumDetail(albumId);    // 获取数据
        } else {
            progess.cancel();
            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(bindGridLayoutManager(2));
         // The adapter starts with an empty array; rows are only added once requestCompleted
         // receives the sub-album list.
         mAdapter = new EfficientRecyclerAdapter(R.layout.item_diary_album, DiaryAlbumViewHolder.class, new AlbumDetail.SubAlbumsEntity[0]);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.addFooterView(footView);
        mAdapter.setOnItemClickListener(new EfficientAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(EfficientAdapter adapter, View view, Object object, int position) {
                // One is subtracted from the reported position before indexing subAlbums, so a
                // click reported at position 3 opens subAlbums[2] and passes 2 on as "position".
                AlbumDetail.SubAlbumsEntity subAlbumsEntity = subAlbums.get(position-1);
                int type = subAlbumsEntity.getType();
                int itemId = subAlbumsEntity.getDataId();
                // Type 2 opens a theme page keyed by "themeId", type 3 an evaluation page keyed by
                // "evaId"; any other type does nothing.
                if (type == 2){
                    Bundle bundle = new Bundle();
                    bundle.putInt("themeId", itemId);
                    bundle.putInt("position", position-1);
                    jumpTo(ThemeInfoActivity.class, bundle);
                }
                else if (type==3){
                    Bundle bundle = new Bundle();
                    bundle.putInt("evaId", itemId);
                    bundle.putInt("position", position-1);
                    jumpTo(EvaInfoActivity.class,bundle);
                }
            }
        });
    }

    public GridLayoutManager bindGridLayoutManager(int spanCount) {
        return new GridLayoutManager(this, spanCount);
    }

    /**
     * 获取专辑详情
     * */
    private void getAlbumDetail(int id){
        // The body is always an empty map turned into JSON; the album id and user id travel only
        // in the query string.
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        // "album_detail" is the task name that requestCompleted and requestEndedWithError match
        // on.
        VolleyRequest.JSONRequestPost("album_detail", mRequestQueue, "https://api.shop.example/album/album_detail.html?id=" + id +"&userId=" +userId, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {

    }

    /**
     * Handles only the "album_detail" task; the body must be JSON with a "code" field, and only
     * "success" leads on to parsing "model".
     */
    @Override
    public void requestCompleted(String task_name, Object params) {
        if ("album_detail".equals(task_name)) {
            progess.cancel();
            loadView.setVisibility(View.GONE);
            JSONObject json = JSON.parseObject(params.toString());
            final String code = json.getString("code");
            final String message = json.getString("message");
            if (!"success".equals(code)) {
                // A non-success code shows the server's message as a toast and leaves the grid and
                // footer empty.
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                progess.cancel();
                loadView.setVisibility(View.GONE);
            } else {
                String albumDetailString = json.getString("model");
               albumDetail = JSON.parseObject(albumDetailString, AlbumDetail.class);
                if (albumDetail != null){
                    mTv_title.setText(albumDetail.getTitle());
                    mTv_content.setText(albumDetail.getDescription());
                    Glide.with(this).load(albumDetail.getMainImage()).placeholder(R.mipmap.home_load_def).error(R.mipmap.home_load_def).into(mIv_diary_album);
                    // The field is reassigned before addAll, so later click lookups use this same
                    // list.
                    subAlbums = albumDetail.getSubAlbums();
                    mAdapter.addAll(subAlbums);
                    recommendView.buid(albumDetail.getRecommendModel());
                    // The 8 given here matches the value used in every comment rebuild.
                    commentView.build(albumDetail,albumId,8);
                    commentModel = albumDetail.getCommentModel();
                    commentViewDetail.build(commentModel,albumId,8,albumDetail.getCommentNum());
                }
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Network or server failure shows the same error view and retry button as starting
        // offline.
        if ("album_detail".equals(task_name)) {
            progess.cancel();
            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; this switch only adds back and write-diary handling.
        super.onClick(v);
        switch (v.getId()){

            case R.id.go_back :   //点  返回  图标   返回
                finish();
                break;

            case R.id.go_diary:
                // Writing a diary needs a signed-in session; otherwise the login screen opens
                // instead.
                if(session.isLogin()){
                    jumpTo(WriteDiaryPageActivity.class);
                }
                else {
                    jumpTo(LoginActivity.class);
                }
                break;
        }

    }

    /**
     * show pop Dialog
     */
    public void showPopDialog(View view) {
        PopFragment editNameDialog = new PopFragment();
        // The "popDialog" tag names the fragment inside the support fragment manager.
        editNameDialog.show(getSupportFragmentManager(), "popDialog");
    }

    /**
     * The null check covers a destroy that happens before registerObservable has run.
     */
    private void unRegisterObservable(){//取消评论订阅
        if (commentObs != null){
            RxBusManager.getInstance().unregister(CommentEvent.class.getName(), commentObs);
        }
    }
    /**
     * Events are delivered on the main thread, so the view rebuilds below run on the UI thread.
     */
    private void registerObservable() {//订阅评论事件
        commentObs = RxBusManager.getInstance().register(CommentEvent.class.getName(),CommentEvent.class);
        commentObs.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentEvent>() {
            @Override
            public void call(CommentEvent commentEvent) {
                try{
                    CommentEvent.UpdataType type = commentEvent.getUpdataType();
                    int id = commentEvent.getId();
                    Object result = commentEvent.getResult();
                    switch (type){

                        case COMMENT:  //评论更新
                            // Only events whose id matches this album are applied; other albums'
                            // comments are ignored.
                            if (id == albumId){
                                List<CommentItem> comments = commentModel.getComments();
                                CommentItem comment = (CommentItem) result;
                                // The new comment goes to the front of the list, so it shows first
                                // in the footer.
                                comments.add(0,comment);
                                commentModel.setComments(comments);
                                // The footer is rebuilt with the count from before the increment,
                                // while commentView below gets the raised count: with 5 comments
                                // the footer receives 5 and commentView 6.
                                commentViewDetail.build(commentModel,albumId,8,albumDetail.getCommentNum());
                                int commentNum = albumDetail.getCommentNum();
                                commentNum++;
                                albumDetail.setCommentNum(commentNum);
                                commentView.build(albumDetail,albumId,8);
                            }
                            break;
                    }
                }catch (Exception e){}
            }
        });
    }
    @Override
    protected void onDestroy() {//销毁事件
        super.onDestroy();
        // Unregistering stops bus events from reaching this destroyed screen's views, and stopping
        // the queue halts further request processing.
        unRegisterObservable();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
