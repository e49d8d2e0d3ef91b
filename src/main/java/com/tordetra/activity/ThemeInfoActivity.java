/*
 * Shows the details of one theme. It fetches the theme's JSON over Volley, fills the comment,
 * favorite and share counters, then loads the theme's mobile page in a WebView built at runtime.
 * Page links are not handled as they are clicked: onPageFinished reads the route after "#" in each
 * finished URL, reloads mainUrl and opens the matching native screen. Favorite toggling, share
 * counting and read-time reporting are further posts, and their replies come back through
 * requestCompleted or requestEndedWithError, keyed by task name. On leaving, the comment delta,
 * favorite change, position and theme id go back to the caller as a result.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.talbetra.common.HZShareHelper;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.talbetra.view.MyWebView;
import com.tordetra.bean.ShareInfo;
import com.tordetra.bean.ThemeInfo;
import com.tordetra.bean.ThemeInfoDate;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主题详情
 *
 */
public class ThemeInfoActivity extends BaseActivity implements View.OnClickListener, ISupportVolley,IWeiboHandler.Response {

    /**
     * Hidden by an upward swipe on the page and shown again by a downward swipe, a tap or the
     * scroll-to-top button.
     */
    private RelativeLayout titleBar;
    private FrameLayout mWebViewContainer;
    /**
     * Created in initView with the application context and added to mWebViewContainer rather than
     * declared in the layout; onDestroy detaches and destroys it.
     */
    private MyWebView webView; //主题内容

    private ImageView goBack;       //返回键按钮
    private RelativeLayout commBtn; //评论按钮
    private RelativeLayout collBtn; //收藏按钮
    /**
     * Exactly one of collImage and collPressImage is visible at a time: the pressed icon while the
     * theme is favorited, the plain one otherwise.
     */
    private ImageView collImage; //收藏按钮图标
    private ImageView collPressImage; //收藏按钮图标［按下］
    private RelativeLayout shareBtn; //分享按钮

    private MyTextView commNumTv;
    private MyTextView collNumTv;
    private MyTextView shareNumTv;

    /**
     * Visible from initView until the page reaches full progress or a request finishes.
     */
    private RelativeLayout loadView; //加载视图
    private RelativeLayout errorView; //错误视图
    private TextView errorTv; //错误提示信息
    private Button noNetBtn;   //重新加载按钮

    private ImageView scrollTop; //滚动至顶部

    /**
     * One loading dialog shared by the theme fetch and the favorite request; cancel is called on
     * it from several paths, including ones where it was never shown.
     */
    private ProgressDialog progess;    //一个加载进度条
    /**
     * Null until a THEME_INFO reply succeeds; the favorite click, share click and comment result
     * check it before use.
     */
    private ThemeInfo themeInfo; // 主题详情
    /**
     * Static, so it is shared by every instance. The first onCreate creates it and later ones,
     * including a ThemeInfoActivity opened from inside this one, reuse it.
     */
    public static RequestQueue mRequestQueue;//请求序列
    /**
     * Points at this instance so the anonymous listeners and WebView callbacks can use it as a
     * Context and call finish on it.
     */
    private ThemeInfoActivity mActivity;
    /**
     * Read from the "themeId" extra; Bundle.getInt gives 0 when the key is absent.
     */
    private int themeId;   //主题ID
    /**
     * Passed on to the person page and returned unchanged in this activity's result.
     */
    private int position;
    /**
     * Mirrors the favorite state from the last successful reply: "add" while favorited, "cancel"
     * while not. requestCompleted reads it to decide which way a COLL_OR_CANCEL success flips the
     * state.
     */
    private String collTag;
    /**
     * Stays null unless a favorite change succeeds here, so the caller gets null under "collTag"
     * when nothing changed.
     */
    private String backCall; // 记录返回时判断收藏状态的标识"add"或"cancel"
    private RelativeLayout bView;
    /**
     * Bundle key under which ShareInfo.getOriginalImage() is handed to ShareDialogFragment.
     */
    private static final String SHARE_ORIGINAL_IMAGE = "share_original_image";
    /**
     * Built in requestCompleted from the theme id, with "?token=" and the session token appended
     * once when logged in. Every intercepted route reloads it to put the WebView back on the
     * theme.
     */
    private String mainUrl;

    /**
     * Request code for the comment page and also the result code this activity sets when the back
     * button or back key finishes it.
     */
    public final int comCode = 1000;
    private boolean isGoBuy = false;

    /**
     * Request code for the person page; onActivityResult has no case for it, so that result is
     * ignored.
     */
    public final int personCode = 2000;
    /**
     * Running total of comments added through the comment page during this visit, returned to the
     * caller as "comNum".
     */
    private int num = 0;
    /**
     * Set once the token has been appended to mainUrl, so onResume never appends it a second time.
     */
    private boolean isAdd = false;

    /**
     * Defaults to "no" but is overwritten by the "he" extra whenever extras exist, and can become
     * null that way; only the exact value "yes" changes behaviour.
     */
    private String he = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_info_activity);
        mActivity = this;
        // The queue is static, so only the first ThemeInfoActivity creates it, and it is built on
        // the application context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Created before initView so the WebView progress callback and the request callbacks have
        // a dialog to cancel.
        progess = SystemUtil.createLoadingDialog(this, "");
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            themeId = data.getInt("themeId");
            position = data.getInt("position");
            // getString returns null when the key is missing, which replaces the default "no".
            he = data.getString("he");
        }
        // initView must run first: initData and the request callbacks touch errorView, loadView,
        // noNetBtn and the counters, which initView binds.
        initView();
        initData();
    }

    /**
     * Converts dp to pixels, rounded to nearest: at density 2.0, 10.5 dp gives 21.0, plus 0.5 is
     * 21.5, and the int cast truncates it to 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeInfoActivity"); //统计页面
        MobclickAgent.onResume(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("themeId", String.valueOf(themeId));
        MobclickAgent.onEvent(mActivity, "startThemeInfo", map);
        // Starts a reading span that onPause measures and reports, so each resume–pause pair is
        // sent separately.
        startTime = new Date(System.currentTimeMillis());
        // Covers a user who logs in after the page first loaded without a token, for example
        // through the login route or the favorite button. On return the token is appended once and
        // the page reloaded, and isAdd keeps later resumes from appending it again.
        if (mainUrl != null && !"".equals(mainUrl) && session.isLogin() && !isAdd) {
            isAdd = true;
            mainUrl = mainUrl + "?token=" + session.getToken();
            webView.loadUrl(mainUrl);
        }
    }

    private void initView() {
        titleBar = (RelativeLayout) this.findViewById(R.id.theme_info_title);
        mWebViewContainer = (FrameLayout) this.findViewById(R.id.webview_container);
        webView = new MyWebView(getApplicationContext());
        mWebViewContainer.addView(webView);
        goBack = (ImageView) findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        commBtn = (RelativeLayout) findViewById(R.id.item_comm);
        commBtn.setOnClickListener(this);
        collBtn = (RelativeLayout) findViewById(R.id.item_coll);
        collBtn.setOnClickListener(this);
        shareBtn = (RelativeLayout) findViewById(R.id.item_share);
        shareBtn.setOnClickListener(this);
        commNumTv = (MyTextView) findViewById(R.id.item_comm_num);
        collNumTv = (MyTextView) findViewById(R.id.item_coll_num);
        shareNumTv = (MyTextView) findViewById(R.id.item_share_num);
        collImage = (ImageView) findViewById(R.id.item_coll_icon);
        collPressImage = (ImageView) findViewById(R.id.item_coll_press_icon);
        scrollTop = (ImageView) findViewById(R.id.scroll_top);
        scrollTop.setVisibility(View.GONE);
        scrollTop.setOnClickListener(this);
        errorTv = (TextView) findViewById(R.id.error_tv);
        noNetBtn = (Button) findViewById(R.id.again_btn);
        noNetBtn.setOnClickListener(this);
        errorView = (RelativeLayout) findViewById(R.id.error_view);
        loadView = (RelativeLayout) findViewById(R.id.load_bg);
        loadView.setVisibility(View.VISIBLE);
        WebSettings ws = webView.getSettings();
        String us = ws.getUserAgentString();
        // Appends the app version to the default user agent, for example "... Tordetra/2.1",
        // so the page can identify the app.
        us += " Tordetra/" + SystemUtil.getVersion(this);
        ws.setUserAgentString(us);
        ws.setJavaScriptEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDomStorageEnabled(true);
        // App cache capped at 8 MB (1024 * 1024 * 8 bytes), stored in the app's cache directory.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onProgressChanged reports 100, so the text renders
        // first.
        ws.setBlockNetworkImage(true);
        // Shows the scroll-to-top button once the page is scrolled 300 pixels or more and hides it
        // above that.
        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            public void onScroll(int dx, int dy) {
                if (!isGoBuy && webView.getScrollY() >= 300) {
                    scrollTop.setVisibility(View.VISIBLE);
                } else {
                    scrollTop.setVisibility(View.GONE);
                }
            }

        });
        // Toggles the title bar by the vertical distance between finger down and finger up. Down
        // at y=800 and up at y=500 gives 300, which is over 200, so the bar hides. A tap or any
        // downward drag (0 or less) shows it, and 1 to 200 leaves it as it was. Returning false
        // lets the WebView still handle the touch for scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nowY = motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        float moveY = motionEvent.getY();
                        float moveIndex = nowY - moveY;
                        if (moveIndex > 200) {
                            titleBar.setVisibility(View.GONE);
                        } else if (moveIndex <= 0) {
                            titleBar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a report of 100 ends loading: it closes the dialog and the loading view and
                // lifts the image block set in initView.
                if (newProgress >= 100) {
                    progess.cancel();
                    loadView.setVisibility(View.GONE);
                    webView.getSettings().setBlockNetworkImage(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String path = "";
                // Only the text between the first and second "#" is kept.
                if (url.contains("#")) {
                    path = url.split("#")[1];
                }

                // Opens the full comment list with the same extras as the comment button; its
                // result comes back under comCode and updates the counter.
                if (path.startsWith("/comment")) {
                    view.stopLoading();
                    view.loadUrl(mainUrl);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("themeId", String.valueOf(themeId));
                    MobclickAgent.onEvent(mActivity, "themeLookMoreComment", map);
                    Intent intent = new Intent(mActivity, CommentPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemId", themeId);
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, comCode);
                }

                // This route only sends the WebView back to the theme; no native screen opens.
                if (path.startsWith("/mine")) {
                    view.stopLoading();
                    view.loadUrl(mainUrl);
                }

                if (path.startsWith("/userCenter")) {//点击页面中的个人信息后跳转个人信息页面
                    // With he equal to "yes", this screen closes instead of stacking another
                    // person page.
                    if ("yes".equals(he)) {
                        mActivity.finish();
                    } else {
                        // The route must carry a numeric second segment: "/userCenter/7" becomes
                        // "userCenter/7", element 1 of its split on "/" is "7", and parseInt turns
                        // it into the personId extra.
                        String idString = path.substring(1, path.length());
                        if (idString != null) {
                            String id = idString.split("/")[1];
                            view.stopLoading();
                            view.loadUrl(mainUrl);
                            Intent intent = new Intent(mActivity, PersonMorePageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("personId", Integer.parseInt(id));
                            bundle.putInt("position", position);
                            bundle.putString("showView", "person");
                            bundle.putString("startType", "person");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, personCode);
                        }
                    }
                }

                if (path.startsWith("/login")) {
                    view.stopLoading();
                    view.loadUrl(mainUrl);
                    // After login, onResume appends the token to mainUrl and reloads the page.
                    jumpTo(LoginActivity.class);
                }

                // Matches shop product pages by keyword anywhere in the lowercased URL, the query
                // included. It reports the product id to analytics, then opens the full URL in
                // GoodsWebInfoActivity.
                if (url.toLowerCase().contains("taobao") || url.toLowerCase().contains("tianmao") || url.toLowerCase().contains("tmall")) {
                    view.stopLoading();
                    view.loadUrl(mainUrl);
                    // Everything after the first "?" is the query. Without "?" it is empty and no
                    // analytics event is sent, but the goods page still opens.
                    String tburl = url.indexOf("?") >= 0 ? url.substring(url.indexOf("?") + 1, url.length()) : "";
                    if (tburl != null && !"".equals(tburl)) {
                        if (tburl.toLowerCase().contains("&")) {
                            // Query "spm=a&id=99" gives keyMap {spm=a, id=99} and dataId "99"; if
                            // "id" is absent, dataId is null. A pair without "=" maps its key to
                            // an empty value.
                            String[] ut = tburl.split("&");
                            Map<String, String> keyMap = new HashMap<String, String>();

                            for (int i = 0; i < ut.length; i++) {
                                String ids = ut[i];
                                String idKey = ids.split("=")[0];
                                String idVel = ids.split("=").length > 1 ? ids.split("=")[1] : "";
                                keyMap.put(idKey, idVel);
                            }
                            String taobaoId = keyMap.get("id");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            map.put("goods", url);
                            map.put("dataId", taobaoId);
                            MobclickAgent.onEvent(mActivity, "infoLookGood", map);
                        } else {
                            // With a single pair, only its value is taken, whatever its key:
                            // "id=99" gives "99" and "id" alone gives "".
                            String tID = tburl.split("=").length > 1 ? tburl.split("=")[1] : "";

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("type", "1");
                            map.put("goods", url);
                            map.put("dataId", tID);
                            MobclickAgent.onEvent(mActivity, "infoLookGood", map);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    jumpTo(GoodsWebInfoActivity.class, bundle);
                }

                // Opens another ThemeInfoActivity for the linked theme and passes he on; the new
                // instance reuses the static request queue.
                if (path.startsWith("/sexyTopicDetail")) { //跳转至主题详情
                    String idString = path.substring(1, path.length());
                    if (idString != null) {
                        String id = idString.split("/")[1];
                        view.stopLoading();
                        view.loadUrl(mainUrl);
                        Bundle bundle = new Bundle();
                        bundle.putInt("themeId", Integer.parseInt(id));
                        bundle.putString("he", he);
                        jumpTo(ThemeInfoActivity.class, bundle);
                    }
                }

                // Same id parsing as the theme route; the evaluation screen receives he as well.
                if (path.startsWith("/evaluation")) { //跳转至评价详情
                    String idString = path.substring(1, path.length());
                    if (idString != null) {
                        String id = idString.split("/")[1];
                        view.stopLoading();
                        view.loadUrl(mainUrl);
                        Bundle bundle = new Bundle();
                        bundle.putInt("evaId", Integer.parseInt(id));
                        bundle.putString("he", he);
                        jumpTo(EvaInfoActivity.class, bundle);
                    }
                }
                // Same id parsing; the album screen is started through its own static start
                // method.
                if (path.startsWith("/albumDetail")) { //跳转至专辑详情
                    String idString = path.substring(1, path.length());
                    if (idString != null) {
                        String id = idString.split("/")[1];
                        view.stopLoading();
                        view.loadUrl(mainUrl);
                        AlbumDetailActivity.start(mActivity, Integer.parseInt(id));
                    }
                }

                super.onPageFinished(view, url);
            }

        });
    }


    /**
     * Without a network, it shows the error view and its retry button instead of requesting; the
     * retry button calls back here.
     */
    private void initData() {
        if (SystemUtil.isNetworkConnected(ThemeInfoActivity.this)) {
            errorView.setVisibility(View.GONE);
            getThemeInfo(themeId);
        } else {
            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取主题信息
     */
    private void getThemeInfo(int themeId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        // Parameters travel in the query string while the body map stays empty; the reply arrives
        // in requestCompleted under THEME_INFO. The user id is whatever session.getUserId()
        // returns, logged in or not.
        VolleyRequest.JSONRequestPost(TaskName.THEME_INFO, mRequestQueue, "https://api.shop.example/topic_detail.html?id=" + themeId + "&userId=" + userId, ChangeUtil.Map2Json(map), this);
    }

    /**
     * 上报分享次数
     */
    private void shareNum(int type, int action, int dateId) {

        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();

        // Called only from the share button, with type 2 and action 2; its reply only reaches the
        // common tail of requestCompleted.
        VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.shop.example/counter.html?type=" + type + "&userId=" + userId + "&action=" + action + "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);
    }

    /**
     * 收藏或者取消收藏
     */
    private void collOrCancel(String op, int dateId, int type) {
        // Shown here and closed by requestCompleted or requestEndedWithError.
        progess.show();
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        // op is "add" or "cancel", chosen by onClick from the current favorite flag; the shown
        // caller passes type 2.
        VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, "https://api.shop.example/favorite.html?op=" + op + "&userId=" + userId + "&type=" + type + "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);
    }



    /**
     * 发送阅读时长
     *
     */
    private void sendReadTime(long time) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        String UUID = session.getLocalUUID();
        // du carries the milliseconds measured between onResume and onPause.
        VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue, "https://api.shop.example/event/event_log.html?eventId=E_DETAIL_TOPIC&dataId=" + themeId + "&userId=" + userId + "&s=1&uuid=" + UUID + "&du=" + time, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {
    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Dispatches on task_name. A THEME_INFO or COLL_OR_CANCEL reply whose code is not
        // "success" shows the server message and returns. Apart from the early returns, every
        // path, including SHARE_NUM and SEND_READ_TIME replies, reaches the tail that closes the
        // dialog and the loading view.
        if (TaskName.THEME_INFO.equals(task_name)) {
            // params.toString() must be a JSON object carrying "code" and "message" and, on
            // success, "model".
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                loadView.setVisibility(View.GONE);
                return;
            }
            String themeInfoDataString = json.getString("model");
            ThemeInfoDate themeInfoDate = JSON.parseObject(themeInfoDataString, ThemeInfoDate.class);
            // A null model returns before the common tail, leaving the dialog and the loading view
            // as they were.
            if (themeInfoDate == null) {
                return;
            }
            themeInfo = themeInfoDate.getTopic();
            if (themeInfo != null) {
                loadView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                commNumTv.setText(String.valueOf(themeInfo.getCommentNum()));
                collNumTv.setText(String.valueOf(themeInfo.getFavoriteNum()));
                shareNumTv.setText(String.valueOf(themeInfo.getShareNum()));
                // Sets collTag to match the server: "add" when already favorited, "cancel" when
                // not.
                if (themeInfo.isHasFavorite()) {
                    collPressImage.setVisibility(View.VISIBLE);
                    collImage.setVisibility(View.INVISIBLE);
                    collTag = "add"; // 收藏
                    collNumTv.setTextColor(mActivity.getResources().getColor(R.color.black_754c24));
                } else {
                    collPressImage.setVisibility(View.INVISIBLE);
                    collImage.setVisibility(View.VISIBLE);
                    collTag = "cancel"; // 取消收藏
                    collNumTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
                }
                // The theme's page is the route after "#". When logged in, the token is appended
                // after it and isAdd is set so onResume does not append it again.
                mainUrl = "https://m.shop.example/native#/nativeSexyTopicDetail/" + themeInfo.getId();
                if (session.isLogin()) {
                    isAdd = true;
                    mainUrl = mainUrl + "?token=" + session.getToken();
                    webView.loadUrl(mainUrl);
                } else {
                    webView.loadUrl(mainUrl);
                }

            } else {
                // A reply without a topic shows the empty-content message and hides the retry
                // button.
                progess.cancel();
                loadView.setVisibility(View.GONE);
                errorTv.setText("sorry!还没有内容～");
                noNetBtn.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            if (progess != null) {
                progess.cancel();
            }
            loadView.setVisibility(View.GONE);
        }

        if (TaskName.COLL_OR_CANCEL.equals(task_name)) {//收藏或者取消收藏
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                loadView.setVisibility(View.GONE);
                return;
            }
            // collTag still holds the state from before the request, so "add" means the theme was
            // favorited and the request removed it: a count of 5 becomes 4 and the state flips to
            // "cancel". "cancel" goes the other way, 5 to 6. backCall records the latest change
            // for the caller.
            if ("add".equals(collTag)) {
                Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                int num = themeInfo.getFavoriteNum() - 1;
                themeInfo.setHasFavorite(false);
                themeInfo.setFavoriteNum(num);
                collTag = "cancel";
                backCall = "cancel";
                collPressImage.setVisibility(View.INVISIBLE);
                collImage.setVisibility(View.VISIBLE);
                collNumTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
            } else if ("cancel".equals(collTag)) {
                Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                int num = themeInfo.getFavoriteNum() + 1;
                themeInfo.setHasFavorite(true);
                themeInfo.setFavoriteNum(num);
                collTag = "add";
                backCall = "add";
                collPressImage.setVisibility(View.VISIBLE);
                collImage.setVisibility(View.INVISIBLE);
                collNumTv.setTextColor(mActivity.getResources().getColor(R.color.yellow_d3a26f));
            }
            collNumTv.setText(String.valueOf(themeInfo.getFavoriteNum()));
        }
        progess.cancel();
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Only a failed THEME_INFO shows the retry view; other failures just close the dialog and
        // the loading view.
        if (progess != null) {
            progess.cancel();
        }
        loadView.setVisibility(View.GONE);
        if (TaskName.THEME_INFO.equals(task_name)) {
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == goBack) {
            if (progess != null && progess.isShowing()) {
                progess.cancel();
            }

            // Result extras: comments added (num), position, latest favorite change (backCall,
            // possibly null) and theme id, set with result code comCode; the back key builds the
            // same result.
            Intent i = new Intent();
            i.putExtra("comNum", num);
            i.putExtra("position", position);
            i.putExtra("collTag", backCall);
            i.putExtra("collId", themeId);
            setResult(comCode, i);
            mActivity.finish();
        } else if (v == scrollTop) {
            webView.scrollTo(0, 0);
            titleBar.setVisibility(View.VISIBLE);
        } else if (v == noNetBtn) {
            // Rechecks the network, so a tap while offline keeps the retry view up instead of
            // sending a request.
            if (SystemUtil.isNetworkConnected(ThemeInfoActivity.this)) {
                errorView.setVisibility(View.GONE);
                initData();
            } else {
                progess.cancel();
                loadView.setVisibility(View.GONE);
                noNetBtn.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }

        } else if (v == commBtn) {
            // Opens the comment page under comCode, whose result updates num and the counter in
            // onActivityResult.
            Map<String, String> map = new HashMap<String, String>();
            map.put("themeId", String.valueOf(themeId));
            MobclickAgent.onEvent(mActivity, "themeInfoComment", map);
            Intent intent = new Intent(mActivity, CommentPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", themeId);
            bundle.putInt("type", 2);
            intent.putExtras(bundle);
            startActivityForResult(intent, comCode);
        } else if (v == collBtn) {
            // Logged-out users go to login, and on return onResume reloads the page with the
            // token. Before the theme has loaded (themeInfo null), the tap does nothing.
            if (session.isLogin()) { //是否登录
                if (themeInfo == null) {
                    return;
                }
                boolean isFav = themeInfo.isHasFavorite();
                // The request direction comes from themeInfo's flag, which requestCompleted keeps
                // in step with collTag.
                if (isFav) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("themeId", String.valueOf(themeId));
                    MobclickAgent.onEvent(mActivity, "themeInfoCancel", map);
                    collOrCancel("cancel", themeId, 2);
                } else {
                    // The animation plays only when adding, before the server answers.
                    Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.coll_anim);
                    collPressImage.setAnimation(mAnimation);
                    mAnimation.start();


                    Map<String, String> map = new HashMap<String, String>();
                    map.put("themeId", String.valueOf(themeId));
                    MobclickAgent.onEvent(mActivity, "themeInfoColl", map);
                    collOrCancel("add", themeId, 2);
                }
            } else {
                jumpTo(LoginActivity.class);
            }
        } else if (v == shareBtn) {
            // The share count is reported even when there is no ShareInfo, but the dialog opens
            // only when there is one.
            ShareInfo share = themeInfo != null ? themeInfo.getShareInfo() : null;
            Map<String, String> map = new HashMap<String, String>();
            map.put("themeId", String.valueOf(themeId));
            MobclickAgent.onEvent(mActivity, "themeInfoShare", map);
            shareNum(2, 2, themeId);
            if (share != null) {
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                // The fragment was just created, so isAdded is false here and the dialog is shown.
                if (!shareDialogFragment.isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share_title", share.getTitle());
                    bundle.putString("share_content", share.getContent());
                    bundle.putString("share_url", share.getUrl());
                    bundle.putString("share_image", share.getImage());
                    bundle.putString("content_more", share.getContent2());
                    bundle.putString(SHARE_ORIGINAL_IMAGE, share.getOriginalImage());
                    shareDialogFragment.setArguments(bundle);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    shareDialogFragment.show(ft, "shareDialogFragment");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only comCode is handled. The comment page's "comNum" extra is added to num and to the
        // displayed count: 12 comments plus 3 added shows 15. Null data leaves both unchanged, and
        // a missing extra adds 0.
        switch (requestCode) {
            case comCode:
                if (data != null) {
                    int added = data.getIntExtra("comNum", 0);
                    num += added;
                    if (themeInfo != null) {
                        int comNum = themeInfo.getCommentNum() + added;
                        themeInfo.setCommentNum(comNum);
                        commNumTv.setText(String.valueOf(comNum));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Builds the same result as the back button; returning true consumes the back key here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("comNum", num);
            i.putExtra("position", position);
            i.putExtra("collTag", backCall);
            i.putExtra("collId", themeId);
            setResult(comCode, i);
            mActivity.finish();
            if (progess != null && progess.isShowing()) {
                progess.cancel();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Y position of the last ACTION_DOWN on the WebView, compared on ACTION_UP.
     */
    private float nowY;
    /**
     * Set in every onResume, which runs before each onPause, so onPause has a start time to
     * measure from.
     */
    private Date startTime;

    @Override
    protected void onPause() {
        super.onPause();
        Date endDate = new Date(System.currentTimeMillis()); //结束时间
        long diff = endDate.getTime() - startTime.getTime();  //时间差
        sendReadTime(diff);
        MobclickAgent.onPageEnd("ThemeInfoActivity"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据，并回调 onResponse(BaseResponse)
        HZShareHelper.getInstance(this).getWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0 成功，1 取消，2 失败
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除容器中所有的视图
        mWebViewContainer.removeAllViews();
        mRequestQueue.cancelAll(this);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * 重载onBackPress函数控制WebView是否返回上一页面
     */
    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first and finishes only when there is none;
        // this path sets no result.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
