/*
 * Shows a single album. It reads the album id from the intent, fetches the album's detail, and
 * gives the parsed AlbumDetail both to a fragment placed in the container and to the comment bar.
 * The loading, empty and offline states are switched by showing or hiding the load and error
 * views, and the retry button runs initData again. A subscription to the event bus, registered in
 * onCreate and removed in onDestroy, raises the comment count when a comment event arrives for
 * this album. onResume records a start time and sends analytics events, and onPause sends the
 * elapsed milliseconds to an event-log endpoint.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.RxBusManager;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.AlbumDetail;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.AlbumDetailFragment;
import com.tordetra.view.CommentEvent;
import com.tordetra.view.CommentView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 专辑详情
 *
 */
public class AlbumDetailActivity extends BaseActivity implements ISupportVolley {
    /**
     * Extra key under which start() stores the album id.
     */
    private static final String PARAM_ID = "param_id";
    /**
     * This is static, so all instances share the queue held here.
     */
    public static RequestQueue mRequestQueue;

    private RelativeLayout errorView;
    private RelativeLayout loadView;
    private Button noNetBtn;
    private ProgressDialog progess;
    private CommentView commentView;
    private TextView errorTv;

    private AlbumDetailFragment currentFra;
    private FragmentManager fm;
    private ImageView mIv_back;
    private ImageView mIv_go_diary;
    /**
     * Read from the intent in initParam. It is used by the detail request, the read-time log and
     * the analytics map, and to filter comment events.
     */
    private int albumId;

    private AlbumDetail.CommentModelEntity commentModel;
    private AlbumDetail albumDetail;
    private MyTextView mTv_title;
    private static final String TAG_ALBUM_DETAIL = "album_detail";
    /**
     * Kept so that onDestroy can unregister the same observable it received from the bus.
     */
    private Observable<CommentEvent> commentObs;
    /**
     * Set in onResume and read in onPause to work out how long the page was visible.
     */
    private Date startTime;

    public static void start(Context context,int id) {
        Intent starter = new Intent(context, AlbumDetailActivity.class);
        starter.putExtra(PARAM_ID,id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_album_detail);

        initParam();
        initView();
        initData();
        registerObservable();
    }

    private void initParam() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra has to be present as an int, because the value is cast to Integer and then
            // unboxed.
            albumId = (Integer) bundle.get(PARAM_ID);
        }
    }


    private void initView() {
        // Fills in the session from the default shared preferences when it is null, since the
        // diary click handler and every request read it.
        if (session == null) {
            session = MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(AlbumDetailActivity.this));
        }
        // The loading dialog is created here and cancelled on each path that ends a detail load.
        progess = SystemUtil.createLoadingDialog(this, "");
        fm=getSupportFragmentManager();
        // The queue is created only once and kept in the static field for later instances.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        errorView = (RelativeLayout) bindView(R.id.error_view);
        loadView = (RelativeLayout) bindView(R.id.load_bg);
        noNetBtn = (Button)this.findViewById(R.id.again_btn);
        noNetBtn.setOnClickListener(this);

        commentView = (CommentView) bindView(R.id.comment_view);
        errorTv = (TextView) bindView(R.id.error_tv);


        loadView.setVisibility(View.VISIBLE);
        mIv_back = (ImageView) bindViewWithClick(R.id.go_back);
        mIv_go_diary = (ImageView) bindViewWithClick(R.id.go_diary);
        mTv_title = (MyTextView) bindView(R.id.tv_title);

        // A logged-in user goes to the write-diary screen; anyone else is sent to login.
        mIv_go_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (session.isLogin()) {
                    jumpTo(WriteDiaryPageActivity.class);
                } else {
                    jumpTo(LoginActivity.class);
                }


            }
        });

    }

    private void initData() {

        // Without a connection no request is sent, and the error view with its retry button is
        // shown instead.
        if(SystemUtil.isNetworkConnected(this)){
            errorView.setVisibility(View.GONE);
            getAlbumDetail(albumId);
        }else{
            progess.cancel();

            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void getAlbumDetail(int id) {
        final TreeMap<String, String> map = new TreeMap<String, String>();
        final int userId = session.getUserId();
        // The album id and the session's user id go in the query string, and the body is an empty
        // JSON map.
        VolleyRequest.JSONRequestPost("album_detail", mRequestQueue, "https://api.store.example/album/album_detail.html?id=" + id + "&userId="+userId, ChangeUtil.Map2Json(map),
                this);

    }

    /**
     * Logs the viewing time in milliseconds under a fixed event id, along with the album id, the
     * user id and the session's local UUID, all as query parameters.
     */
    private void sendReadTime(long millisecond) {

        final TreeMap<String, String> map = new TreeMap<String, String>();
        final int userId = session.getUserId();
        final String UUID = session.getLocalUUID();
        VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue, "https://api.store.example/event/event_log.html" +
                "?eventId=E_DETAIL_ALBUM&dataId=" + albumId + "&userId=" + userId + "&s=1&uuid=" + UUID + "&du=" + millisecond, ChangeUtil.Map2Json(map),
                this);
    }


    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {

        // A non-success code shows the message and hides the loader, but leaves the error view as
        // it was.
        if ("album_detail".equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");
            if(!"success".equals(code)){
                Toast.makeText(AlbumDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                loadView.setVisibility(View.GONE);
                return;
            }
            String modelStr = json.getString("model");
            albumDetail = JSON.parseObject(modelStr, AlbumDetail.class);

            // A success reply with no model shows the error view with its own text and with the
            // retry button hidden.
            if (albumDetail == null) {
                progess.cancel();
                loadView.setVisibility(View.GONE);
                errorTv.setText("sorry!还没有内容～");
                noNetBtn.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            // Type 1 hides the diary button and type 2 shows it; type 3 sets only the title, so
            // the button keeps its visibility from the layout.
            int type = albumDetail.getType();
            //类型1（专辑）2（日记专辑）3（商品专辑）
            if (type==1) {
                mIv_go_diary.setVisibility(View.INVISIBLE);
                mTv_title.setText("专辑详情");
            } else if (type == 2){
                mIv_go_diary.setVisibility(View.VISIBLE);
                mTv_title.setText("日记专辑");
            } else if (type == 3){
                mTv_title.setText("商品专辑");
            }

            commentModel = albumDetail.getCommentModel();
            initfra(albumDetail);
            // The value 8 is passed unchanged to build here and again in the comment event
            // handler, so the two calls must be kept the same.
            commentView.build(albumDetail,albumId,8);

            loadView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);

            if(progess != null)
                progess.cancel();
            loadView.setVisibility(View.GONE);

        }
        // This runs for every task, including the read-time log, so any completed reply hides the
        // dialog and the loader.
        progess.cancel();
        loadView.setVisibility(View.GONE);

    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Only the detail request shows the retry state; a failed read-time log is ignored.
        if ("album_detail".equals(task_name)) {
            if (progess != null)
                progess.cancel();
            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            // Retry shows the loader again, then repeats the connection check and the request.
            case R.id.again_btn:
                loadView.setVisibility(View.VISIBLE);
                initData();
                break;

            default:
                break;
        }
    }

    /**
     * 取消事件注册
     */
    private void unRegisterObservable() {
        if (null != commentObs) {
            RxBusManager.getInstance().unregister(CommentEvent.class.getName(), commentObs);
        }
    }

    private void registerObservable() {
        commentObs = RxBusManager.getInstance().register(CommentEvent.class.getName(), CommentEvent.class);
        // Events are delivered on the main thread, so the handler can update views directly.
        commentObs.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentEvent>() {
            @Override
            public void call(CommentEvent e) {
                // Exceptions raised while handling an event are caught and dropped, for example
                // when albumDetail is still null because the detail has not arrived yet.
                try {
                    CommentEvent.UpdataType type = e.getUpdataType();
                    int id = e.getId();
                    switch (type) {
                        case COMMENT:
                            //更新评论
                            if (id == albumId) {
                                albumDetail.setCommentNum(albumDetail.getCommentNum() + 1);
                                commentView.build(albumDetail,albumId,8);

                            }
                            break;
                        default:
                    }
                } catch (Exception ex) {
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the subscription here stops the bus from holding on to this finished screen.
        unRegisterObservable();
    }

    private void initfra(AlbumDetail albumDetail) {
        currentFra = AlbumDetailFragment.newInstance(albumDetail);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fra_container, currentFra);
        // commitAllowingStateLoss lets the replace go through even when the reply arrives after
        // the activity has saved its state; in that case the change can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AlbumDetailActivity");
        MobclickAgent.onResume(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("albumId",String.valueOf(albumId));
        MobclickAgent.onEvent(this, "album_detail_start", map);

        // Reset on every resume, so each visible stretch is timed on its own.
        startTime = new Date(System.currentTimeMillis());

    }
    @Override
    protected void onPause() {
        super.onPause();
        Date endTime = new Date(System.currentTimeMillis());
        // For example, a resume at 10000 ms and a pause at 13500 ms sends du=3500.
        long millisecond = endTime.getTime() - startTime.getTime();
        sendReadTime(millisecond);
        MobclickAgent.onPageEnd("AlbumDetailActivity");
        MobclickAgent.onPause(this);

    }

}
