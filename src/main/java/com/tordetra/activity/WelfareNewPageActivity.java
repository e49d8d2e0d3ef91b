/*
 * Shows the welfare home page: one POST request fetches a model whose banners fill a header pager
 * and whose content modules fill the list and name the tabs of a sliding tab strip. A timer ticks
 * once a second and posts to the handler. The handler moves the server's system time on by one
 * second and hands the modules back to the list adapter with the new time. Failures show a full
 * and a small error layout, and chanceAgain repeats the request. onResume and onPause bracket each
 * visit: they report its length in milliseconds and stop or recreate the timer.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.util.UiUtil;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.BannerPagerAdapter;
import com.tordetra.adapter.WelfareNewListAdapter;
import com.tordetra.bean.BannerHome;
import com.tordetra.bean.ContentModuleModel;
import com.tordetra.bean.ShareInfo;
import com.tordetra.bean.WelfareHomeData;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.tordetra.view.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class WelfareNewPageActivity extends BaseActivity implements ISupportVolley, SlidingTabLayout.OnTabSelectListener, ErrorClickIntaface {
    private static final String TAG = "WelfareNewPageActivity";
    private ListView mListView;
    private WelfareNewListAdapter mAdapter;
    private SlidingTabLayout mStd_Tab;
    private ViewPager mViewPager;
    private Button mBt_more;
    private View foot;
    /**
     * Static, so every instance shares one queue. It is created once in initView with the
     * application context rather than the activity.
     */
    public static RequestQueue mRequestQueue;
    private BannerPagerAdapter bannerPagerAdapter;
    private ArrayList<BannerHome> bannerGoods;
    private WelfareHomeData homeData;
    /**
     * Created with the object, so the first onResume finds it non-null and does not schedule a
     * second task beside the one started in initData. onPause cancels it and sets it to null.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private List<String> strs;
    private ErrorLoadLayout errorLoadLayout;
    private ProgressDialog progess;
    private ErrorLoadLayout smallErorLoadLayout;
    //banner个数显示
    private MyTextView bannerNumTv;
    /**
     * Banner count as text, set on each successful load and used as the denominator of the page
     * counter.
     */
    private String numString;
    private List<ContentModuleModel.ModulesEntity> modules;
    /**
     * Set in onResume and read in onPause to measure how long the page stayed visible.
     */
    private Date startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welfare_new_page);
        initParam();
        initView();
        initData();
    }

    private void initParam() {

    }

    private void initView() {
        // The dialog is only shown in chanceAgain, but both request callbacks cancel it.
        progess = SystemUtil.createLoadingDialog(this, "");
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        bannerGoods = new ArrayList<>();
        strs = new ArrayList<>();
        errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
        errorLoadLayout.setErrorCallBack(this);
        smallErorLoadLayout = (ErrorLoadLayout) findViewById(R.id.small_error_layout);
        // Hidden until a request fails. INVISIBLE keeps its space in the layout.
        smallErorLoadLayout.setVisibility(View.INVISIBLE);
        View head = View.inflate(this, R.layout.head_welfare_new_page, null);
        bannerNumTv = (MyTextView) head.findViewById(R.id.banner_num);
        foot = View.inflate(this, R.layout.footview_welfare_home, null);
        //设置控件宽高
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dp2px(58f));
        foot.setLayoutParams(layoutParams);
        mBt_more = (Button) foot.findViewById(R.id.bt_more);
        bindViewWithClick(R.id.iv_share);
        mListView = (ListView) bindView(R.id.lv_welfare);
        mViewPager = (ViewPager) head.findViewById(R.id.banner_pager);
        mStd_Tab = (SlidingTabLayout) bindView(R.id.stl_tab);
        // The header takes list position 0, which is why both tab callbacks add one to the tab
        // index.
        mListView.addHeaderView(head);
        mListView.addFooterView(foot);
        mBt_more.setOnClickListener(this);
    }

    private void initData() {
        // The response is delivered asynchronously, after this method has returned, so the
        // adapters created below already exist when requestCompleted uses them.
        getHomeWelData();
        bannerPagerAdapter = new BannerPagerAdapter(bannerGoods, getLayoutInflater(), "diaryBannerClick");
        mViewPager.setAdapter(bannerPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so with four banners, selecting page 2 shows "3/4".
                bannerNumTv.setText(String.valueOf(position+1) + "/" + numString);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAdapter = new WelfareNewListAdapter(this);
        mListView.setAdapter(mAdapter);

        mStd_Tab.setOnTabSelectListener(this);
        startTimer();
    }

    private void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        // First tick after one second, then one every second. The task runs on the timer's thread,
        // so it only posts a message and leaves view work to mHandler.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * @Description:获取福利首页数据
     */
    private void getHomeWelData() {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String inviteCode = session.getBuyInviteCode();
        int version = 5;
        // The parameters travel in the query string, and the empty map becomes the body. The
        // result comes back to requestCompleted or requestEndedWithError under WELF_HOME.
        VolleyRequest.JSONRequestPost(TaskName.WELF_HOME, mRequestQueue,
                "https://api.shop.example/item/mall_home.html?" + "version=" + version + "&inviteCode=" + inviteCode + "&userId=" + userId, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_share:
                // homeData stays null until a load succeeds, so tapping share before then does
                // nothing.
                ShareInfo share = homeData != null ? homeData.getShareInfo() : null;
                if (share != null) {
                    share(share);
                }
                break;
            case R.id.bt_more:
                int channelId = 0;
                // Opens the hot list with channel 0.
                WelfareHotActivity.start(this, channelId);
                break;
            default:
                break;
        }
    }

    // 社会化分享
    private void share(ShareInfo share) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        if (!shareDialogFragment.isAdded()) {
            // The five share fields are passed to the dialog as string arguments under these keys.
            Bundle bundle = new Bundle();
            bundle.putString("share_title", share.getTitle());
            bundle.putString("share_content", share.getContent());
            bundle.putString("share_url", share.getUrl());
            bundle.putString("share_image", share.getImage());
            bundle.putString("content_more", share.getContent2());
            shareDialogFragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            shareDialogFragment.show(ft, "shareDialogFragment");
        }
    }

    @Override
    public void requestStarted(String task_name) {
    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Only the home-data task is handled. Responses to SEND_READ_TIME are ignored here.
        if (TaskName.WELF_HOME.equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            // Any code other than "success", including a missing one, shows the server message and
            // both error layouts.
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                errorLoadLayout.setVisibility(View.VISIBLE);
                smallErorLoadLayout.setVisibility(View.VISIBLE);
            } else {
                progess.cancel();
                errorLoadLayout.setVisibility(View.GONE);
                smallErorLoadLayout.setVisibility(View.GONE);
                String welfModelString = json.getString("model");
                homeData = JSON.parseObject(welfModelString, WelfareHomeData.class);
                List<BannerHome> listDate = new ArrayList<>();
                listDate = homeData.getBannerModel().getBanners();
                final String systemTime = homeData.getSystemTime();
                // Clearing before adding makes a reload replace the banners instead of appending
                // to them.
                bannerGoods.clear();
                bannerGoods.addAll(listDate);
                int bannerSize = bannerGoods.size();
                numString = String.valueOf(bannerSize);
                // Each load resets the counter to the first page.
                bannerNumTv.setText("1/" + numString);
                bannerPagerAdapter.notifyDataSetChanged();
                List<ContentModuleModel.ModulesEntity> modules = homeData.getContentModuleModel().getModules();
                // The adapter receives the modules together with the server's time, and the
                // handler repeats this call every tick with the advanced time.
                mAdapter.add(modules, systemTime);
                strs.clear();
                for (ContentModuleModel.ModulesEntity modulesEntity : modules) {
                    strs.add(modulesEntity.getName());
                }
                // One tab title per module, in module order, so tab n corresponds to module n.
                int size = strs.size();
                String[] mTitles = strs.toArray(new String[size]);
                mStd_Tab.setListView(mListView, mTitles);
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        if (TaskName.WELF_HOME.equals(task_name)) {
            progess.cancel();
            errorLoadLayout.setVisibility(View.VISIBLE);
            // Every Volley error is shown as the no-network state.
            errorLoadLayout.isNoNet();
            smallErorLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled on the UI thread
     * where the adapter can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //在这里处理接收到消息要处理的事间
            if (msg.what == 1) {
                //系统时间每秒加一秒并刷新列表
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Before the first successful load there is no time to advance, so ticks are
                    // skipped.
                    if (homeData != null) {
                        // The time is parsed and written back in the same pattern, so a value
                        // ending in 23:59:59 becomes the next day's 00:00:00. A value in another
                        // format throws ParseException, and only that tick is skipped.
                        Date date = df.parse(homeData.getSystemTime());
                        Date newDate = new Date(date.getTime() + 1000);
                        homeData.setSystemTime(newDate.toString());
                        String sDateTime = df.format(newDate);
                        homeData.setSystemTime(sDateTime);
                        mAdapter.add(homeData.getContentModuleModel().getModules(), homeData.getSystemTime());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onTabSelect(int position) {
        // Offset by the header row: tab 2 scrolls to list position 3.
        mListView.setSelection(position + 1);
    }

    @Override
    public void onTabReselect(int position) {
        mListView.setSelection(position + 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WelfareNewPageActivity");
        MobclickAgent.onResume(this);
        startTime = new Date(System.currentTimeMillis());
        MobclickAgent.onEvent(this, "startHome");
        // After onPause has nulled the timer, resuming builds a new Timer and schedules a fresh
        // task. The first resume skips this because the field was already set.
        if (timer == null) {
            timer = new Timer();
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //home页面停留时间（毫秒）
        Date endDate = new Date(System.currentTimeMillis());
        // Milliseconds since onResume. Pausing five seconds after resuming sends 5000.
        long diff = endDate.getTime() - startTime.getTime();
        sendReadTime(diff);

        MobclickAgent.onPageEnd("WelfareNewPageActivity");
        MobclickAgent.onPause(this);
        // Cancelling stops all further ticks until onResume creates a new timer.
        timer.cancel();
        timer = null;
    }

    /**
     * 发送首页停留时间
     */
    private void sendReadTime(long time) {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String UUID = session.getLocalUUID();
        // The duration goes in du, and dataId is sent empty. The reply is not used.
        VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue,
                "https://api.shop.example/event/event_log.html?"
                        + "eventId=E_CHAN_ITEM&dataId=" + "" + "&userId=" + userId
                        + "&s=1&uuid=" + UUID + "&du=" + time, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void chanceAgain() {
        // The dialog is shown before the network check and cancelled at once if the device is
        // offline.
        progess.show();
        if (SystemUtil.isNetworkConnected(this)) {
            // Switches the error layout to its loading look. A successful response then hides it.
            errorLoadLayout.isLoadBg();
            getHomeWelData();
        } else {
            progess.cancel();
            errorLoadLayout.isNoNet();
        }
    }
}
