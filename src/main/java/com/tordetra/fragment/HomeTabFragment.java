/*
 * Shows one tab of a home feed: a pull-to-refresh list of articles loaded page by page and, for
 * tab "0", a header with an auto-advancing banner pager and a grid of albums. onCreate sets up a
 * Volley queue, a background thread that ticks the banner every four seconds, a broadcast receiver
 * and a loading dialog. onCreateView builds the adapters and listeners, and onActivityCreated
 * sends the first request. Every reply comes back through requestCompleted or
 * requestEndedWithError, keyed by task name, which rebuild homeItems and the adapters. Row buttons
 * and clicks open other screens for a result, and onActivityResult patches the comment and
 * favourite counts of the row at the returned position.
 */
package com.tordetra.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyGridView;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.activity.AlbumDetailActivity;
import com.tordetra.activity.CommentPageActivity;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.LoginActivity;
import com.tordetra.activity.PersonMorePageActivity;
import com.tordetra.activity.ThemeInfoActivity;
import com.tordetra.adapter.BannerPagerAdapter;
import com.tordetra.adapter.HomeListAdapter;
import com.tordetra.adapter.HomeSpecialsAdapter;
import com.tordetra.bean.Article;
import com.tordetra.bean.ArticleModel;
import com.tordetra.bean.BannerHome;
import com.tordetra.bean.HomeData;
import com.tordetra.bean.HomeSpecial;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class HomeTabFragment extends Fragment implements ISupportVolley, HomeListAdapter.HomeCallBack, ErrorClickIntaface, HomeSpecialsAdapter.SpecialItemCallBack {

    /**
     * "0" selects the home header request and any other value is sent as the category id of the
     * list request; several branches run it through Integer.parseInt, so it must hold a number.
     */
    private String tabId = "";
    /**
     * Page sent to getHomeList, starting at 1; the last-item listener increments it,
     * pull-to-refresh resets it, and a failed load-more request decrements it again.
     */
    private int pagenum = 1;
    /**
     * True while the pending list request is a load-more; the response handlers then append to
     * homeItems instead of replacing it.
     */
    private boolean isPullUp = false;
    /**
     * Set when a load-more page returns fewer than 10 articles; it stops further load-more
     * requests until a first-page response clears it.
     */
    private boolean notContinue = false;
    private boolean noMore = false;
    private boolean isLoad = false;
    /**
     * Loop condition of the banner thread started in onCreate; onDestroy clears it.
     */
    private boolean isLoop = true;
    /**
     * Index into homeItems of the row whose favourite button was pressed, read when the favourite
     * reply arrives.
     */
    private int collNowPos = 0;
    /**
     * Used as the default "position" in onActivityResult when the returned intent carries none.
     */
    private int comNowPos = 0;
    /**
     * Request codes that onActivityResult switches on: comCode for the comment page and itemCode
     * for the detail pages. As final ints with constant initialisers they are compile-time
     * constants, which the switch cases need.
     */
    public final int comCode = 1000;
    public final int itemCode = 2000;
    /**
     * Either "add" or "cancel"; collBtn sets it before the favourite request, the favourite reply
     * reads it, and onActivityResult overwrites it from the "collTag" extra.
     */
    private String opTag;
    private PullToRefreshListView listView;
    private ArrayList<HomeSpecial> homeSpecials;
    /**
     * The fragment's own list of articles; after each response the adapter is cleared and refilled
     * from it, and positions passed back by the adapter callbacks index into it.
     */
    private List<Article> homeItems;
    private HomeListAdapter homeListAdapter;
    private MyGridView gridView;
    private HomeSpecialsAdapter gridAdapter;
    private List<BannerHome> bannerHomes;
    private BannerPagerAdapter bannerPagerAdapter;
    private ViewPager viewPager;
    private MyTextView bannerNumTv;
    /**
     * Banner count shown after the slash in the banner counter, e.g. "3", so the second page reads
     * "2/3".
     */
    private String numString;
    private ErrorLoadLayout errorLoadLayout;
    /**
     * Footer shown when no more pages will load; isAdd records whether it is attached, so it is
     * added once and removed on refresh.
     */
    View foot;
    private ProgressDialog progess;

    /**
     * Static and created once by the first instance in onCreate, so all tabs send through the same
     * queue.
     */
    public static RequestQueue mRequestQueue;
    IntentFilter myIntentFilter;
    private boolean isAdd = false;

    public HomeTabFragment() {
    }

    /**
     * Runs before the view exists; the loading dialog shown here is cancelled by the response
     * callbacks or by the no-network branch in onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        //得到Category对应的参数Tab_id
        tabId = (arguments != null) ? arguments.getString("tabId") : "";
        // The queue is created only when the static field is still null, using the application
        // context, which outlives the activity that hosts the first fragment.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }

        //轮播设置
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLoop) {
                    SystemClock.sleep(4000L);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

        //注册广播，收到回顶广播时让listview滚到顶端。
        registerBoradcastReceiver();
        //加载中dialog
        progess = SystemUtil.createLoadingDialog(getActivity(), "");
        progess.show();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.home_tab_fragment, null);

        // Lists and adapters are created anew each time the view is built.
        homeItems = new ArrayList<Article>();
        homeSpecials = new ArrayList<HomeSpecial>();
        bannerHomes = new ArrayList<BannerHome>();
        homeListAdapter = new HomeListAdapter(getActivity(), this);
        gridAdapter = new HomeSpecialsAdapter(getActivity(), this, R.layout.home_specials_item);


        errorLoadLayout = (ErrorLoadLayout) view.findViewById(R.id.error_layout);
        errorLoadLayout.setErrorCallBack(this);
        //设置没有更多内容的底部
        foot = getActivity().getLayoutInflater().inflate(R.layout.foot_layout, null);

        //首页头
        View head = getActivity().getLayoutInflater().inflate(R.layout.home_tab_list_head, null);

        //首页专辑控件
        gridView = (MyGridView) head.findViewById(R.id.home_special_grid);
        gridView.setAdapter(gridAdapter);

        //首页banner控件
        viewPager = (ViewPager) head.findViewById(R.id.banner_pager);
        bannerNumTv = (MyTextView) head.findViewById(R.id.banner_num);
        // The adapter is given bannerHomes itself, so the home reply refills that list in place
        // and then only needs to notify.
        bannerPagerAdapter = new BannerPagerAdapter(bannerHomes, getActivity().getLayoutInflater(), "bannerClick");
        viewPager.setAdapter(bannerPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so with three banners the second page shows "2/3".
                bannerNumTv.setText((position + 1) + "/" + numString);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //首页列表动态部分下拉刷新控件
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setFocusable(false);
        listView.getRefreshableView().setAdapter(homeListAdapter);
        // Only tab "0" gets the header, which is why the item click listener subtracts 2 from the
        // position on this tab and 1 on the others.
        if ("0".equals(tabId)) {
            listView.getRefreshableView().addHeaderView(head);
        }
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down always starts again from page 1. homeSpecials is cleared here because
                // the home reply appends to it; without this the album grid would repeat its
                // items.
                isPullUp = false;
                pagenum = 1;
                homeItems.clear();
                homeListAdapter.clear();
                homeSpecials.clear();
                // Removes the footer only when it is attached, keeping isAdd in step with the
                // view.
                if (isAdd) {
                    isAdd = false;
                    listView.getRefreshableView().removeFooterView(foot);
                }
                if (Integer.parseInt(tabId) == 0) {//判断是否是首页头数据
                    getHomeContent();
                } else {
                    getHomeList(tabId, pagenum);
                }
            }
        });

        // Reaching the last row either requests the next page or shows the footer.
        listView.setOnLastItemVisibleListener(lastItemVisibleListener);
        listView.getRefreshableView().setOnItemClickListener(itemClickListener);
        return view;
    }

    //初始化(数据加载提前请求)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (SystemUtil.isNetworkConnected(getActivity())) {
            errorLoadLayout.isLoadBg();
            if (Integer.parseInt(tabId) == 0) {//判断是否是首页头数据
                getHomeContent();
            } else {
                getHomeList(tabId, pagenum);
            }
        } else {
            progess.cancel();
            errorLoadLayout.isNoNet();
        }
    }

    /**
     * 请求首页的头内容数据的
     */
    private void getHomeContent() {
        // GET request whose parameters all sit in the query string, with the session user id
        // appended. The reply is handled under HOME_CONTENT.
        TreeMap<String, String> params = new TreeMap<String, String>();
        int userId = MySession.getInstance().getUserId();
        VolleyRequest.JSONRequestGet(TaskName.HOME_CONTENT, mRequestQueue, "https://api.shop.example/home_content.html?version=4&userId=" + String.valueOf(userId), this);
    }


    /**
     * 请求列表数据
     */
    private void getHomeList(String tabId, int page) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        String userId = "";
        if (MySession.getInstance().isLogin()) {
            userId = String.valueOf(MySession.getInstance().getUserId());
        }
        VolleyRequest.JSONRequestPost(TaskName.HOME_LIST, mRequestQueue, "https://api.shop.example/article_list.html?categoryId=" + tabId + "&limit=10&page=" + String.valueOf(page) + "&userId=" + userId, ChangeUtil.Map2Json(params), this);
    }


    /**
     * 收藏或取消收藏
     */
    private void collOrCancel(String op, int itemId, int type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        int userId = MySession.getInstance().getUserId();
        VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, "https://api.shop.example/favorite.html?op=" + op + "&userId=" + String.valueOf(userId) + "&type=" + type + "&dataId=" + String.valueOf(itemId), ChangeUtil.Map2Json(params), this);
    }


    /**
     * 转发加1
     */
    private void shareNum(int type, int action, int dateId) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        int userId = MySession.getInstance().getUserId();
        VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.shop.example/counter.html?type=" + type + "&userId=" + String.valueOf(userId) + "&action=" + action + "&dataId=" + dateId, ChangeUtil.Map2Json(params), this);
    }

    public void registerBoradcastReceiver() {
        // Both actions are registered, but the receiver acts only on "homeGoTop".
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("tabRush");
        myIntentFilter.addAction("homeGoTop");
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoop = false;//结束自动播放循环线程
        //释放图片占用内存
        viewPager.removeAllViews();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    //自动播放循环等跳转线程的handle(每四秒)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps around at the end: with three banners, current 2 equals lastIndex 2, so the
            // pager returns to 0; from 0 or 1 it advances by one.
            int current = viewPager.getCurrentItem();
            int lastIndex = bannerHomes.size() - 1;
            if (viewPager != null) {
                if (current == lastIndex) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(current + 1);
                }
            }
        }
    };

    /**
     * 首页回顶监听广播接收者
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setSelection(0) jumps the inner ListView to its first row, header included.
            if (intent.getAction().equals("homeGoTop") && listView != null) {
                listView.getRefreshableView().setSelection(0);
            }
        }
    };

    /**
     * 数据请求返回回调方法
     */
    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        if (TaskName.HOME_CONTENT.equals(task_name)) {
            JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                listView.onRefreshComplete();
                errorLoadLayout.setVisibility(View.GONE);
                return;
            }
            // The model arrives as a JSON string inside the envelope, so it is parsed a second
            // time into the bean.
            String homeDataSting = jsonObject.getString("model");//这里的model是字符串。
            HomeData homeData = JSON.parseObject(homeDataSting, HomeData.class);

            if (homeData != null) {//轮播图
                List<BannerHome> banners = homeData.getBannerModel().getBanners();
                // Banners are cleared and refilled in place because bannerPagerAdapter holds this
                // same list.
                bannerHomes.clear();
                bannerHomes.addAll(banners);
                int bannerSize = bannerHomes.size();
                numString = String.valueOf(bannerSize);
                bannerNumTv.setText(("1" + "/" + numString));
                bannerPagerAdapter.notifyDataSetChanged();

                //专辑列表
                ArrayList<HomeSpecial> specials = homeData.getAlbumBannerModel().getBanners();
                if (specials != null && specials.size() > 0) {
                    homeSpecials.addAll(specials);
                    gridAdapter.setItems(homeSpecials);
                    gridAdapter.notifyDataSetChanged();
                }

                //列表动态
                List<Article> listDate = new ArrayList<Article>();
                listDate = homeData.getArticleModel().getArticles();
                if (listDate.size() > 0) {
                    errorLoadLayout.setVisibility(View.GONE);
                    // A first-page reply replaces the list and clears notContinue. A load-more
                    // reply instead applies the fewer-than-10 end rule.
                    if (!isPullUp) {//判断是否是上拉
                        notContinue = false;
                        homeItems.clear();
                        homeListAdapter.clear();
                    } else {
                        if (listDate != null && listDate.size() < 10) {
                            noMore = true;
                            notContinue = true;
                        } else {
                            noMore = false;
                        }
                    }
                    if (listDate != null && listDate.size() > 0) {
                        // A first page shorter than a full page gets the footer straight away; for
                        // example, 7 articles sets isAdd and attaches foot.
                        if (!isPullUp && !notContinue && listDate.size() < 10) {
                            isAdd = true;
                            listView.getRefreshableView().addFooterView(foot);
                        }
                        homeItems.addAll(listDate);
                    }
                    // The adapter is always rebuilt from homeItems, so homeItems is the list that
                    // positions refer to.
                    homeListAdapter.clear();
                    homeListAdapter.addAll(homeItems);
                    homeListAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    listView.onRefreshComplete();
                    // An empty reply shows the no-content state only when nothing is listed yet;
                    // an empty load-more page keeps the existing rows.
                    if (homeItems.size() == 0) {
                        errorLoadLayout.setVisibility(View.VISIBLE);
                        errorLoadLayout.isNoContent();
                    }
                }
            }
        }


        /////////////////////////////////////////////////////////////////////////

        if (TaskName.HOME_LIST.equals(task_name)) {
            // Same envelope handling as the home branch; this branch serves first pages of
            // category tabs and every load-more page, including those on tab "0".
            JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progess.cancel();
                listView.onRefreshComplete();
                errorLoadLayout.setVisibility(View.GONE);
                return;
            }
            String homeListSting = jsonObject.getString("model");//这里的model是字符串。
            ArticleModel homeListData = JSON.parseObject(homeListSting, ArticleModel.class);
            //列表动态
            List<Article> listDate = new ArrayList<Article>();
            listDate = homeListData.getArticles();
            if (listDate.size() > 0) {
                errorLoadLayout.setVisibility(View.GONE);
                // On a first page, 10 or fewer articles sets noMore, so exactly 10 counts as the
                // end here. A load-more page of 10 sets it false.
                if (!isPullUp) {//判断是否是上拉
                    if (listDate != null && listDate.size() <= 10) {
                        noMore = true;
                    } else {
                        noMore = false;
                    }
                    notContinue = false;
                    homeItems.clear();
                    homeListAdapter.clear();
                } else {
                    // For example, a load-more page of 6 sets notContinue, so the next time the
                    // last row is visible the footer is added instead of a request being sent.
                    if (listDate != null && listDate.size() < 10) {
                        noMore = true;
                        notContinue = true;
                    } else {
                        noMore = false;
                    }
                }
                if (listDate != null && listDate.size() > 0) {
                    // Appends after the existing rows on load-more; on a first page homeItems was
                    // cleared above, so this replaces the list.
                    homeItems.addAll(listDate);
                }
                homeListAdapter.clear();
                homeListAdapter.addAll(homeItems);
                homeListAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                listView.onRefreshComplete();
                if (homeItems.size() == 0) {
                    errorLoadLayout.setVisibility(View.VISIBLE);
                    errorLoadLayout.isNoContent();
                }
            }
            this.isLoad = true;
        }


        /////////////////////////////////////////////////////////////////////////

        if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
            JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                return;
            }
            if ("add".equals(opTag)) {
                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                if (homeItems != null && homeItems.size() > 0) {
                    int num = homeItems.get(collNowPos).getFavoriteNum() + 1;
                    homeItems.get(collNowPos).setHasFavorite(true);
                    homeItems.get(collNowPos).setFavoriteNum(num);
                }
                homeListAdapter.notifyDataSetChanged();
            } else if ("cancel".equals(opTag)) {
                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                if (homeItems != null && homeItems.size() > 0) {
                    int num = homeItems.get(collNowPos).getFavoriteNum() - 1;
                    homeItems.get(collNowPos).setHasFavorite(false);
                    homeItems.get(collNowPos).setFavoriteNum(num);
                }
                homeListAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every task that did not return early, including COLL_OR_CANCEL and SHARE_NUM.
        if (progess != null) {
            progess.cancel();
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        if (progess != null) {
            progess.cancel();
        }
        if (TaskName.HOME_LIST.equals(task_name) && isPullUp) {
            pagenum--;
        }
        listView.onRefreshComplete();
        if (homeItems.size() == 0) {
            errorLoadLayout.setVisibility(View.VISIBLE);
            errorLoadLayout.isNoNet();
        }
    }

    /**
     * //上拉加载更多监听
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Loads more only when at least a full first page of 10 is listed and no short page
            // has been seen. Otherwise it attaches the footer once.
            if (!notContinue && homeItems.size() >= 10) {
                isPullUp = true;//标志设置为true
                pagenum++;
                getHomeList(tabId, pagenum);
            } else {
                if (!isAdd) {
                    isAdd = true;
                    listView.getRefreshableView().addFooterView(foot);
                }
            }
        }
    };

    /**
     * //首页列表点击进item的监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ("0".equals(tabId)) {
                if (homeItems != null && homeItems.size() > 0) {
                    int index = position - 2;
                    if (index >= 0 && index < homeItems.size()) {
                        int itemId = homeItems.get(index).getId();
                        int type = homeItems.get(index).getType();
                        if (type == 2) {
                            Intent intent = new Intent(getActivity(), ThemeInfoActivity.class);
                            Bundle b = new Bundle();
                            comNowPos = position;
                            b.putInt("themeId", itemId);
                            b.putInt("position", position - 2);
                            intent.putExtras(b);
                            startActivityForResult(intent, itemCode);
                        } else if (type == 3) {
                            Intent intent = new Intent(getActivity(), EvaInfoActivity.class);
                            comNowPos = position;
                            Bundle b = new Bundle();
                            b.putInt("evaId", itemId);
                            b.putInt("position", position - 2);
                            intent.putExtras(b);
                            startActivityForResult(intent, itemCode);
                        }
                    }
                }
            } else {
                if (homeItems != null && homeItems.size() > 0) {
                    int index = position - 1;
                    if (index >= 0 && index < homeItems.size()) {
                        int itemId = homeItems.get(index).getId();
                        int type = homeItems.get(index).getType();
                        if (type == 2) {
                            Intent intent = new Intent(getActivity(), ThemeInfoActivity.class);
                            Bundle b = new Bundle();
                            comNowPos = position;
                            b.putInt("themeId", itemId);
                            b.putInt("position", position - 1);
                            intent.putExtras(b);
                            startActivityForResult(intent, itemCode);
                        } else if (type == 3) {
                            Intent intent = new Intent(getActivity(), EvaInfoActivity.class);
                            comNowPos = position;
                            Bundle b = new Bundle();
                            b.putInt("evaId", itemId);
                            b.putInt("position", position - 1);
                            intent.putExtras(b);
                            startActivityForResult(intent, itemCode);
                        }
                    }
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case comCode:
                if (data != null) {
                    int num = data.getIntExtra("comNum", 0);
                    int pos = data.getIntExtra("position", comNowPos);
                    if (homeItems != null && homeItems.size() > 0) {
                        int comNum = homeItems.get(pos).getCommentNum() + num;
                        homeItems.get(pos).setCommentNum(comNum);
                    }
                    homeListAdapter.notifyDataSetChanged();
                }
                break;
            case itemCode:
                if (data != null) {
                    opTag = data.getStringExtra("collTag");
                    int num = data.getIntExtra("comNum", 0);
                    int pos = data.getIntExtra("position", comNowPos);
                    if (homeItems != null && homeItems.size() > 0) {
                        int comNum = homeItems.get(pos).getCommentNum() + num;
                        homeItems.get(pos).setCommentNum(comNum);
                        if ("cancel".equals(opTag)) {
                            homeItems.get(pos).setHasFavorite(false);
                            homeItems.get(pos).setFavoriteNum(homeItems.get(pos).getFavoriteNum() - 1);
                        } else if ("add".equals(opTag)) {
                            homeItems.get(pos).setHasFavorite(true);
                            homeItems.get(pos).setFavoriteNum(homeItems.get(pos).getFavoriteNum() + 1);
                        }
                    }
                    homeListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 首页错误时候的重新刷新
     */
    @Override
    public void chanceAgain() {
        progess.show();
        if (SystemUtil.isNetworkConnected(getActivity())) {
            errorLoadLayout.isLoadBg();
            if (Integer.parseInt(tabId) == 0) {//判断是否是首页头数据
                getHomeContent();
            } else {
                getHomeList(tabId, pagenum);
            }
        } else {
            progess.cancel();
            errorLoadLayout.isNoNet();
        }

    }

    /**
     * 首页列表的回调方法
     */
    @Override
    public void commentBtn(int position) {
        if (homeItems != null && homeItems.size() > 0) {
            int itemId = homeItems.get(position).getId();

            //统计友盟
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("evaId", String.valueOf(itemId));
            MobclickAgent.onEvent(getActivity(), "homeListItemComment", m);

            int type = homeItems.get(position).getType();
            if (type == 2) {
                Intent intent = new Intent(getActivity(), CommentPageActivity.class);
                comNowPos = position;
                Bundle b = new Bundle();
                b.putInt("itemId", itemId);
                b.putInt("type", 2);
                b.putInt("position", position);
                intent.putExtras(b);
                startActivityForResult(intent, comCode);
            } else if (type == 3) {
                Intent intent = new Intent(getActivity(), CommentPageActivity.class);
                comNowPos = position;
                Bundle b = new Bundle();
                b.putInt("itemId", itemId);
                b.putInt("type", 3);
                b.putInt("position", position);
                intent.putExtras(b);
                startActivityForResult(intent, comCode);
            }
        }
    }

    @Override
    public void collBtn(int position) {
        if (homeItems != null && homeItems.size() > 0) {
            if (MySession.getInstance().isLogin()) {
                int itemId = homeItems.get(position).getId();
                collNowPos = position;

                boolean isFav = homeItems.get(position).isHasFavorite();//记录当前列表点击收藏初始状态
                int type = homeItems.get(position).getType();
                if (isFav) {//收藏状态
                    //统计友盟
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("evaId", String.valueOf(itemId));
                    MobclickAgent.onEvent(getActivity(), "homeListItemCancel", m);
                    opTag = "cancel";
                } else {//非收藏状态
                    //统计友盟
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("evaId", String.valueOf(itemId));
                    MobclickAgent.onEvent(getActivity(), "homeListItemColl", m);
                    opTag = "add";
                }
                collOrCancel(opTag, itemId, type);
            } else {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(i);
            }
        }
    }

    @Override
    public void headBtn(int position) {
        if (homeItems != null && homeItems.size() > 0) {
            int authorId = homeItems.get(position).getUserInfo().getUserId();

            //统计友盟
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("personId", String.valueOf(authorId));
            MobclickAgent.onEvent(getActivity(), "homeListHead", m);

            int userId = MySession.getInstance().getUserId();
            if (userId != authorId) {
                Intent intent = new Intent(getActivity(), PersonMorePageActivity.class);
                Bundle b = new Bundle();
                b.putInt("personId", authorId);
                b.putInt("position", position);
                b.putString("showView", "person");
                b.putString("startType", "person");
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    /**
     * 头部专辑点击
     */
    @Override
    public void gridItemClick(int position) {
        HomeSpecial hsp = homeSpecials.get(position);
        int dataId = hsp.getDataId();
        //统计专辑点击
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("dataId", String.valueOf(dataId));
        MobclickAgent.onEvent(getActivity(), "home_album_click", m);
        AlbumDetailActivity.start(getActivity(), dataId);
    }
}
