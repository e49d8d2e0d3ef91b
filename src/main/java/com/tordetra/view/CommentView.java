/*
 * Bottom action bar for an album detail, with comment, favorite and share buttons, filled by build
 * and driven by its own click listener. build stores the album, theme id and type and copies the
 * counts and favorite state into the views. onClick then opens the comment page, sends a favorite
 * add or cancel, or posts a share counter and shows the share dialog. Requests go through the
 * shared Volley queue with this view as callback, and requestCompleted applies a successful
 * favorite change to the album, the views and an RxBus CommentEvent.
 */
package com.tordetra.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.tordetra.activity.CommentPageActivity;
import com.tordetra.activity.LoginActivity;
import com.tordetra.bean.AlbumDetail;
import com.tordetra.bean.CollSpecial;
import com.tordetra.bean.PersonCollSpecial;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommentView extends LinearLayout implements View.OnClickListener, ISupportVolley {
    /**
     * This is static, so every instance sends through one queue, created by the first
     * CommentView.
     */
    public static RequestQueue      mRequestQueue;
    private MyTextView        mTv_comment_num;
    private MyTextView        mTv_coll_num;
    private MyTextView        mTv_share_num;
    private RelativeLayout    mCommentBtn;
    private RelativeLayout    mCollBtn;
    private RelativeLayout    mShareBtn;
    /**
     * Two stacked icons. build and requestCompleted keep exactly one of them visible: the pressed
     * one while the album is favorited.
     */
    private ImageView         mIv_coll_icon, mIv_coll_press_icon;
    private Context         mContext;
    private AlbumDetail     albumDetail;
    /**
     * Item id, sent as itemId to the comment page and as dataId in favorite and share requests.
     * Only build sets it.
     */
    private int             themeId;
    private int mType;
    /**
     * Loading dialog that stays hidden until collOrCancel shows it. Every favorite response path
     * cancels it: success, a failure code, or a network error.
     */
    private ProgressDialog progess;
    private MySession      session;
    /**
     * Mirrors the album's current favorite state rather than the last operation sent: "add" when
     * favorited and "cancel" when not. requestCompleted reads it to decide which change just
     * succeeded, then flips it.
     */
    private String         collTag;
    private final static String SHARE_ORIGINAL_IMAGE = "share_original_image";

    public CommentView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.comment_view, this);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.comment_view, this);
        initView();
    }

    private void initView() {
        // session is per instance and always null here. Each view therefore fetches the session
        // and initializes it from the default shared preferences before clicks read the login
        // state or user id.
        if (session == null) {
            session = MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(mContext));
        }
        progess = SystemUtil.createLoadingDialog(mContext, "");
        // Cancelling keeps the dialog hidden until a favorite request starts.
        progess.cancel();
        if (mRequestQueue == null) {
            // Built from the application context, so the static queue does not keep the first
            // view's activity alive.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        mTv_comment_num = (MyTextView) findViewById(R.id.item_comm_num);
        mTv_coll_num = (MyTextView) findViewById(R.id.item_coll_num);
        mTv_share_num = (MyTextView) findViewById(R.id.item_share_num);

        mIv_coll_icon = (ImageView) findViewById(R.id.item_coll_icon);
        mIv_coll_press_icon = (ImageView) findViewById(R.id.item_coll_press_icon);

        mCommentBtn = (RelativeLayout) findViewById(R.id.item_comm);
        mCollBtn = (RelativeLayout) findViewById(R.id.item_coll);
        mShareBtn = (RelativeLayout) findViewById(R.id.item_share);

        mCommentBtn.setOnClickListener(this);
        mCollBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    /**
     * Must be called with a non-null album before the favorite or share buttons are used, because
     * those branches of onClick read albumDetail. A null album changes nothing.
     */
    public void build(AlbumDetail albumDetail, int themeId, int type)
    {
        if (albumDetail != null)
        {
            this.albumDetail = albumDetail;
            this.themeId = themeId;
            this.mType = type;

            mTv_comment_num.setText("" + albumDetail.getCommentNum());
            mTv_coll_num.setText("" + albumDetail.getFavoriteNum());
            mTv_share_num.setText("" + albumDetail.getShareNum());

            // The favorite flag picks the visible icon, the count color and collTag, keeping
            // collTag in step with isHasFavorite for onClick and requestCompleted.
            if (albumDetail.isHasFavorite())
            {
                mIv_coll_press_icon.setVisibility(View.VISIBLE);
                mIv_coll_icon.setVisibility(View.INVISIBLE);
                collTag = "add";
                mTv_coll_num.setTextColor(mContext.getResources().getColor(R.color.black_754c24));
            }
            else
            {
                mIv_coll_press_icon.setVisibility(View.INVISIBLE);
                mIv_coll_icon.setVisibility(View.VISIBLE);
                collTag = "cancel";
                mTv_coll_num.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.item_comm:
                Map<String, String> map = new HashMap<String, String>();
                map.put("themeId", String.valueOf(themeId));
                MobclickAgent.onEvent(mContext, "themeInfoComment", map);
                Intent intent = new Intent(mContext, CommentPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("itemId", themeId);
                bundle.putInt("type", mType);
                intent.putExtras(bundle);
                // NEW_TASK lets startActivity work when mContext is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case R.id.item_coll:
                if (session.isLogin())
                {
                    // The album's flag picks the operation. A favorited album sends cancel;
                    // otherwise the press animation plays and add is sent. State changes only when
                    // the server answers. Logged-out users go to LoginActivity and nothing is
                    // sent.
                    boolean isFav = albumDetail.isHasFavorite();
                    if (isFav)
                    {
                        Map<String, String> cancelArgs = new HashMap<String, String>();
                        cancelArgs.put("themeId", String.valueOf(themeId));
                        MobclickAgent.onEvent(mContext, "themeInfoCancel", cancelArgs);
                        collOrCancel("cancel", themeId, mType);
                    }
                    else
                    {
                        Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.coll_anim);
                        mIv_coll_press_icon.setAnimation(mAnimation);
                        mAnimation.start();
                        Map<String, String> collArgs = new HashMap<String, String>();
                        collArgs.put("themeId", String.valueOf(themeId));
                        MobclickAgent.onEvent(mContext, "themeInfoColl", collArgs);
                        collOrCancel("add", themeId, mType);
                    }
                }
                else
                {
                    Intent toLogin = new Intent(mContext, LoginActivity.class);
                    toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(toLogin);
                }

                break;
            case R.id.item_share:
                ShareInfo share = albumDetail.getShareInfo();
                Map<String, String> shareArgs = new HashMap<String, String>();
                shareArgs.put("themeId", String.valueOf(themeId));
                MobclickAgent.onEvent(mContext, "themeInfoShare", shareArgs);
                // The share counter is posted on every share tap, before the null check on the
                // share info. Its response is ignored because the callbacks handle only
                // COLL_OR_CANCEL.
                shareNum(8, 2, themeId);
                if (share != null)
                {
                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                    if (!shareDialogFragment.isAdded())
                    {
                        Bundle bundles = new Bundle();
                        bundles.putString("share_title", share.getTitle());
                        bundles.putString("share_content", share.getContent());
                        bundles.putString("share_url", share.getUrl());
                        bundles.putString("share_image", share.getImage());
                        bundles.putString("content_more", share.getContent2());
                        bundles.putString(SHARE_ORIGINAL_IMAGE, share.getOriginalImage());
                        shareDialogFragment.setArguments(bundles);
                        // Requires the view's context to be a BaseActivity, since the dialog is
                        // shown through its support fragment manager.
                        FragmentTransaction ft = ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        shareDialogFragment.show(ft, "shareDialogFragment");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, then posts to the favorite endpoint with op, the session user id,
     * type and item id in the query string and a body built from an empty map. The result arrives
     * under COLL_OR_CANCEL in requestCompleted or requestEndedWithError.
     */
    private void collOrCancel(String op, int dateId, int type) {
        progess.show();
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, "https://api.app.example/favorite.html?op=" + op + "&userId=" + userId + "&type=" + type + "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);
    }

    /**
     * Posts to the counter endpoint with type, user id, action and item id as query parameters. No
     * dialog is shown and no callback branch reads the result.
     */
    private void shareNum(int type, int action, int dateId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.app.example/counter.html?type=" + type + "&userId=" + userId + "&action=" + action + "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {
    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Only favorite responses are handled. The body's text is parsed as a JSON object with the
        // string fields code and message.
        if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            // Any code other than "success" shows the server's message and leaves the album, the
            // views and collTag unchanged.
            if (!"success".equals(code)) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                progess.cancel();
            } else {
                // collTag "add" means the album was favorited, so success here is a completed
                // cancel. For example, 12 favorites becomes 11, a CANCLECOL event with the album
                // id and no payload goes on the bus, and the plain icon and grey count return.
                if ("add".equals(collTag)) {
                    progess.cancel();
                    Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    int num = albumDetail.getFavoriteNum() - 1;
                    int albumDetailId=albumDetail.getId();
                    RxBusManager.getInstance().post(new CommentEvent(CommentEvent.UpdataType.CANCLECOL,albumDetailId,null));

                    albumDetail.setHasFavorite(false);
                    albumDetail.setFavoriteNum(num);
                    collTag = "cancel";
                    mIv_coll_press_icon.setVisibility(View.INVISIBLE);
                    mIv_coll_icon.setVisibility(View.VISIBLE);
                    mTv_coll_num.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                } else if ("cancel".equals(collTag)) {
                    // collTag "cancel" means an add just succeeded. A PersonCollSpecial is built
                    // from the album's id, main image and title, with status 1 and the current
                    // time in milliseconds as its timestamp. It is sent in a COL event after the
                    // count rises, for example from 11 to 12.
                    PersonCollSpecial personCollSpecial= new PersonCollSpecial();
                    CollSpecial mCollSpecial=new CollSpecial();
                    mCollSpecial.setId(albumDetail.getId());
                    mCollSpecial.setImage(albumDetail.getMainImage());
                    mCollSpecial.setTitle(albumDetail.getTitle());
                    mCollSpecial.setStatus(1);
                    personCollSpecial.setAlbum(mCollSpecial);
                    personCollSpecial.setTimestamp(System.currentTimeMillis()+"");
                    progess.cancel();
                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    int num = albumDetail.getFavoriteNum() + 1;
                    albumDetail.setHasFavorite(true);
                    albumDetail.setFavoriteNum(num);
                    int albumDetailId=albumDetail.getId();
                    RxBusManager.getInstance().post(new CommentEvent(CommentEvent.UpdataType.COL,albumDetailId,personCollSpecial));

                    collTag = "add";
                    mIv_coll_press_icon.setVisibility(View.VISIBLE);
                    mIv_coll_icon.setVisibility(View.INVISIBLE);
                    mTv_coll_num.setTextColor(mContext.getResources().getColor(R.color.yellow_d3a26f));
                }
                // Runs after either branch, so the label shows the count just stored in the album.
                mTv_coll_num.setText(String.valueOf(albumDetail.getFavoriteNum()));
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Network failures of favorite requests hide the dialog and show a generic error toast,
        // and state stays unchanged. Share counter failures are ignored.
        if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
            progess.cancel();
            Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
