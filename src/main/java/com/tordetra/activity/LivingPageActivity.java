/*
 * Shows a paged, pull-to-refresh list of goods filtered by a category tab strip, with favourite,
 * comment and share actions on each row. On start it posts a category request; when the categories
 * arrive it builds tab rows five to a row and selects the first one, which posts a request for
 * page 1 of that category. Every request goes through the shared Volley queue and reports back to
 * requestCompleted or requestEndedWithError, which branch on the task name. The paging fields
 * (pagenum, isPullUp, notContinue, noMore) are shared by the refresh listener, the last-item
 * listener, tab selection and the list response handler. Favourite and comment actions record the
 * row position before sending, so the response or returned result can update that row.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.LivingListAdapter;
import com.tordetra.bean.CatList;
import com.tordetra.bean.Categories;
import com.tordetra.bean.LivingDate;
import com.tordetra.bean.LivingItem;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.tordetra.view.CatItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Acts as its own click listener, as the Volley callback for all four task names it sends, and as
 * the row-button callback for the list adapter.
 */
public class LivingPageActivity extends BaseActivity implements View.OnClickListener, ISupportVolley,
        LivingListAdapter.LivingCallBack {
    /**
     * Static, so it outlives this activity and is reused by later instances of it.
     */
    public static RequestQueue mRequestQueue;
    private LivingPageActivity mActivity;

    private int mScreenWidth;// 屏幕宽度

    private LinearLayout tabLayout;// 顶部分类
    private ImageView showAll;// 显示全部
    private ImageView showUp;// 隐藏
    /**
     * Side margin for a partly filled last tab row; computed once in onCreate from the screen
     * width.
     */
    private int margen = 0;
    private ImageView tabLine;
    private PullToRefreshListView livingList;// 话题列表
    private TextView errorTv;
    private RelativeLayout errorView;
    private RelativeLayout loadView;
    private Button noNetBtn;
    /**
     * Categories from the latest category response, in server order; index 0 is the one selected
     * after loading.
     */
    ArrayList<Categories> cats;

    /**
     * Number of tab rows, which is also the number of children in tabLayout; showUpTab, showAllTab
     * and resushTab all loop up to this count.
     */
    int lines = 1;// 多少行

    private int categoryId = 0;// 分类ID
    /**
     * True while the request in flight is a next-page load, so the response appends instead of
     * replacing and a failure can roll back pagenum.
     */
    private boolean isPullUp = false;// 是否是加载更多操作
    /**
     * Set once a next-page load returns fewer than 10 items, which stops further paging until a
     * refresh or tab change clears it.
     */
    private boolean notContinue = false;
    /**
     * Page number sent with the next list request; starts at 1 for a refresh or tab change and is
     * raised by one per next-page load.
     */
    private int pagenum = 1;

    private ArrayList<LivingItem> itemList;// 话题
    private LivingListAdapter adapter;

    private LinearLayout upLay;
    private LinearLayout downLay;

    /**
     * Row index of the last comment tap; used as the fallback position when a returned result
     * carries none.
     */
    private int comNowPos = 0;
    /**
     * Request code for both the item detail page and the comment page, so onActivityResult treats
     * their results the same way.
     */
    public final int comCode = 1000;
    /**
     * Row index and operation ("add" or "cancel") of the favourite request in flight; the
     * COLL_OR_CANCEL response reads both to update that row.
     */
    private int collNowPos = 0;
    private String opTag;
    private ProgressDialog progess;

    /**
     * Maps a score string with one decimal place, in half steps from "0.0" to "10.0", to a
     * drawable; handed to the adapter.
     */
    private HashMap<String, Integer> scoreMap;

    /**
     * noMore is set when a next page comes back short and only decides whether the "no more" toast
     * shows; isScrollToUp is true when the first visible row index last grew.
     */
    private boolean noMore = false;
    private int mListViewFirstItem = 0;
    private boolean isScrollToUp = false;

    /**
     * Loads the next page when the list bottom is reached, unless paging is stopped or fewer than
     * 10 items are loaded, which means the first page was already short.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // With 7 items loaded this returns at once; the toast shows only if a short page has
            // already been seen and the user is scrolling down.
            if (notContinue || itemList.size() < 10) {
                if (noMore && isScrollToUp) {
                    Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Marking the load as a next page makes the response append, and lets a failed
            // response take pagenum back down.
            isPullUp = true;
            pagenum++;
            getLivingList(categoryId, pagenum);
        }
    };

    /**
     * Opens the detail page for the tapped row and records the tap with the goods id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below 2 are not item rows; position 2 maps to itemList index 0, position 5
            // to index 3.
            if (position < 2) {
                return;
            }
            int goodId = itemList.get(position - 2).getId();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "1");
            map.put("goods",String.valueOf(goodId));
            MobclickAgent.onEvent(mActivity, "livingItemClick",map);
            Intent intent = new Intent(mActivity, WebActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("goodId", goodId);
            bundle.putInt("loadTag", 1);
            bundle.putInt("position", position - 2);
            intent.putExtras(bundle);
            // Started for a result so that onActivityResult can add new comments to this row's
            // count.
            startActivityForResult(intent, comCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.living_page_activity);
        progess = SystemUtil.createLoadingDialog(this, "");
        // A queue is created once and kept in the static field, so later instances reuse it.
        if (mRequestQueue == null) {
            // The application context is used, so the queue does not hold on to this activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // A sixth of the screen width minus 50 dp, split in three; for example with a 1080 px
        // screen and 50 dp equal to 150 px the margin is (180 - 150) / 3 = 10 px.
        margen = (mScreenWidth / 6 - UiUtil.dp2px(50)) / 3;
        mActivity = this;
        cats = new ArrayList<Categories>();
        scoreMap = new HashMap<String, Integer>();

        // The score map must be filled before initView, because the adapter built there receives
        // it.
        initScoreData();
        initView();

        // With no network the category request is never sent; the error view with its retry button
        // is shown instead, and the retry runs the same check.
        if (SystemUtil.isNetworkConnected(this)) {
            errorView.setVisibility(View.GONE);
            getCats();
        } else {
            progess.cancel();
            loadView.setVisibility(View.GONE);
            noNetBtn.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears first, so calling it again leaves exactly the 21 entries.
     */
    private void initScoreData() {
        scoreMap.clear();
        scoreMap.put("0.0", R.drawable.zero_score);
        scoreMap.put("0.5", R.drawable.zero_harf_score);
        scoreMap.put("1.0", R.drawable.one_score);
        scoreMap.put("1.5", R.drawable.one_harf_score);
        scoreMap.put("2.0", R.drawable.two_score);
        scoreMap.put("2.5", R.drawable.two_harf_score);
        scoreMap.put("3.0", R.drawable.three_score);
        scoreMap.put("3.5", R.drawable.three_harf_score);
        scoreMap.put("4.0", R.drawable.four_score);
        scoreMap.put("4.5", R.drawable.four_harf_score);
        scoreMap.put("5.0", R.drawable.five_score);
        scoreMap.put("5.5", R.drawable.five_harf_score);
        scoreMap.put("6.0", R.drawable.six_score);
        scoreMap.put("6.5", R.drawable.six_harf_score);
        scoreMap.put("7.0", R.drawable.seven_score);
        scoreMap.put("7.5", R.drawable.seven_harf_score);
        scoreMap.put("8.0", R.drawable.eig_score);
        scoreMap.put("8.5", R.drawable.eig_harf_score);
        scoreMap.put("9.0", R.drawable.nine_score);
        scoreMap.put("9.5", R.drawable.nine_harf_score);
        scoreMap.put("10.0", R.drawable.ten_score);
    }

    /**
     * Builds the header holding the tab strip and its show-all and collapse buttons, and wires the
     * list's refresh, paging, click and scroll listeners.
     */
    private void initView() {
        View bannerHead = getLayoutInflater().inflate(R.layout.living_head_view, null);
        tabLayout = (LinearLayout) bannerHead.findViewById(R.id.tab_view);
        showUp = (ImageView) bannerHead.findViewById(R.id.show_tab_up);
        showUp.setOnClickListener(this);
        showAll = (ImageView) bannerHead.findViewById(R.id.show_tab_down);
        showAll.setOnClickListener(this);
        tabLine = (ImageView) bannerHead.findViewById(R.id.livine_tab_line);
        // Hidden until the first response of any kind arrives, when requestCompleted makes it
        // visible.
        tabLine.setVisibility(View.INVISIBLE);

        errorTv = (TextView) findViewById(R.id.error_tv);
        noNetBtn = (Button) findViewById(R.id.again_btn);
        noNetBtn.setOnClickListener(this);
        errorView = (RelativeLayout) findViewById(R.id.error_view);

        loadView = (RelativeLayout) findViewById(R.id.load_bg);
        loadView.setVisibility(View.VISIBLE);

        adapter = new LivingListAdapter(this, this, scoreMap);
        livingList = (PullToRefreshListView) findViewById(R.id.living_list_view);
        livingList.setFocusable(false);
        livingList.getRefreshableView().setAdapter(adapter);
        // The header sits above the item rows, which is why item taps are offset by 2.
        livingList.getRefreshableView().addHeaderView(bannerHead);
        livingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down refresh always starts again at page 1 and replaces the list rather
                // than appending.
                pagenum = 1;
                isPullUp = false;
                getLivingList(categoryId, pagenum);
            }
        });
        livingList.setOnLastItemVisibleListener(lastItemVisibleListener);
        livingList.getRefreshableView().setOnItemClickListener(itemClickListener);

        itemList = new ArrayList<LivingItem>();
        // Tracks only the scroll direction, compared with the first visible row of the last
        // change; with no items nothing is tracked.
        livingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Moving from first row 3 to row 5 sets isScrollToUp to true; moving back to row 4
                // sets it to false.
                if (itemList.size() > 0 && firstVisibleItem != mListViewFirstItem) {
                    if (firstVisibleItem > mListViewFirstItem) {
                        isScrollToUp = true;
                    } else {
                        isScrollToUp = false;
                    }
                    mListViewFirstItem = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Shows the loading dialog and load view, then posts an empty parameter map; the result
     * arrives in requestCompleted as LIVING_CATS.
     */
    private void getCats() {
        progess.show();
        loadView.setVisibility(View.VISIBLE);
        TreeMap<String, String> map = new TreeMap<String, String>();
        VolleyRequest.JSONRequestPost(TaskName.LIVING_CATS, mRequestQueue,
                "https://api.shop.example/category_list.html", ChangeUtil.Map2Json(map), this);
    }

    /**
     * Page size is fixed at 10 in the query, which matches the size checks used to stop paging.
     */
    private void getLivingList(int categoryId, int page) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        String userId = "";
        // The user id is sent only when logged in; otherwise the parameter is left blank.
        if (session.isLogin()) {
            userId = String.valueOf(session.getUserId());
        }
        VolleyRequest.JSONRequestPost(TaskName.LIVING_LIST, mRequestQueue,
                "https://api.shop.example/item_list.html?categoryId=" + categoryId + "&limit=10&page=" + page
                        + "&userId=" + userId,
                ChangeUtil.Map2Json(map),
                this);
    }

    /**
     * Sends the favourite add or cancel request for one goods id; the response is applied using
     * opTag and collNowPos, which must be set before this call.
     */
    private void collOrCancel(String op, int goodId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
                "https://api.shop.example/favorite.html?op=" + op + "&userId=" + userId + "&type=1&dataId=" + goodId,
                ChangeUtil.Map2Json(map),
                this);
    }

    /**
     * Posts a counter request for the given type, action and data id; no response branch handles
     * SHARE_NUM, so it only reaches the shared tail of requestCompleted.
     */
    private void shareNum(int type, int action, int dateId) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.shop.example/counter.html?type="
                + type + "&userId=" + userId + "&action=" + action + "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);

    }

    @Override
    public void requestStarted(String task_name) {

    }

    /**
     * Parses each response as JSON with code, message and model fields; a code other than
     * "success" shows the message and returns early from that branch.
     */
    @Override
    public void requestCompleted(String task_name, Object params) {
        // Runs for any completed task, so the tab underline stays hidden only until the first
        // response.
        tabLine.setVisibility(View.VISIBLE);
        if (TaskName.LIVING_CATS.equals(task_name)) {
            JSONObject response = JSON.parseObject(params.toString());
            String code = response.getString("code");
            String message = response.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                return;
            }
            // The model field holds the category list as a JSON string, parsed a second time into
            // CatList.
            String catList = response.getString("model");
            CatList catListDate = JSON.parseObject(catList, CatList.class);
            cats.clear();
            cats.addAll(catListDate.getCategories());

            // An empty category list returns here, leaving the tab strip and item list as they
            // were.
            int size = cats.size();
            if (size <= 0) {
                return;
            }
            // Five or fewer categories fit in one row, so the show-all button is hidden.
            if (size <= 5) {
                showAll.setVisibility(View.INVISIBLE);
            }

            // Rounds up: 12 categories give 12 / 5 = 2 with 2 left over, so lines becomes 3.
            lines = size / 5;
            if (size % 5 != 0) {
                lines++;
            }
            tabLayout.removeAllViews();
            for (int i = 0; i < lines; i++) {

                LinearLayout layout = null;
                // Only a partly filled last row gets side margins; full rows get a weight of 1
                // instead.
                if (i == lines - 1 && size % 5 != 0) {
                    layout = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(margen, 0, margen, 0);
                    layout.setLayoutParams(lp);
                } else {
                    layout = new LinearLayout(mActivity);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                }
                // With five or fewer categories there is one row and every category goes into it
                // with equal weight.
                if (size <= 5) {
                    for (int j = 0; j < size; j++) {
                        final Categories cat = cats.get(j);
                        CatItemView catItemView = new CatItemView(mActivity, cat);
                        catItemView.setTag(cat);
                        catItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                        catItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resushTab((Categories) v.getTag());
                            }
                        });
                        layout.addView(catItemView);
                    }
                } else {
                    // Row i covers indices i * 5 to i * 5 + 4; for 12 categories row 0 gets 0 to
                    // 4, row 1 gets 5 to 9, and row 2 gets 10 and 11.
                    for (int j = i * 5; j <= i * 5 + 4; j++) {
                        // True on the last row, including a full one: for 10 categories, row 1
                        // matches because 9 <= 9.
                        if (size - 1 <= i * 5 + 4) {
                            for (int m = j; m < size; m++) {
                                final Categories cat = cats.get(m);
                                CatItemView catItemView = new CatItemView(mActivity, cat);
                                catItemView.setTag(cat);
                                catItemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resushTab((Categories) v.getTag());
                                    }
                                });
                                layout.addView(catItemView);
                            }
                            // The inner loop already added the rest of the row, so the outer loop
                            // stops here.
                            break;
                        } else {
                            final Categories cat = cats.get(j);
                            CatItemView catItemView = new CatItemView(mActivity, cat);
                            catItemView.setTag(cat);
                            catItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                    .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                            catItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resushTab((Categories) v.getTag());
                                }
                            });
                            layout.addView(catItemView);
                        }
                    }
                }
                // Rows are added in order, so child i of tabLayout is row i, as the other tab
                // methods assume.
                tabLayout.addView(layout);
            }
            // Starts collapsed to the first row, then selects the first category, which loads its
            // page 1.
            showUpTab();
            resushTab(cats.get(0));
        }

        // Replaces or extends itemList from the model's items, then rebuilds the adapter from the
        // whole list.
        if (TaskName.LIVING_LIST.equals(task_name)) {
            JSONObject response = JSON.parseObject(params.toString());
            String code = response.getString("code");
            String message = response.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                progess.cancel();
                loadView.setVisibility(View.GONE);
                // Takes back the page number raised by the last-item listener, so the next attempt
                // asks for the same page.
                if (isPullUp) {
                    pagenum--;
                }
                livingList.onRefreshComplete();
                return;
            }
            String livingStr = response.getString("model");
            LivingDate livingDate = JSON.parseObject(livingStr, LivingDate.class);
            ArrayList<LivingItem> dateItems = new ArrayList<LivingItem>();
            dateItems.addAll(livingDate.getItems());
            // A refresh or tab change clears notContinue and replaces the list; a next page
            // shorter than 10 stops further paging.
            if (!isPullUp) {
                notContinue = false;
                itemList.clear();
                adapter.clear();
            } else if (dateItems != null && dateItems.size() < 10) {
                noMore = true;
                notContinue = true;
            } else {
                noMore = false;
            }
            if (dateItems != null && dateItems.size() > 0) {
                itemList.addAll(dateItems);
            }
            // The adapter is cleared and refilled with all of itemList, so it always mirrors the
            // list by index.
            adapter.clear();
            adapter.addAll(itemList);
            adapter.notifyDataSetChanged();
            livingList.onRefreshComplete();
        }

        // On success flips the favourite flag of the row at collNowPos and moves its count by one:
        // 4 becomes 5 on add, 4 becomes 3 on cancel.
        if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
            JSONObject response = JSON.parseObject(params.toString());
            String code = response.getString("code");
            String message = response.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                return;
            }
            if ("add".equals(opTag)) {
                Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_LONG).show();
                int num = itemList.get(collNowPos).getFavoriteNum() + 1;
                itemList.get(collNowPos).setHasFavorite(true);
                itemList.get(collNowPos).setFavoriteNum(num);
                adapter.notifyDataSetChanged();
            } else if ("cancel".equals(opTag)) {
                Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_LONG).show();
                int num = itemList.get(collNowPos).getFavoriteNum() - 1;
                itemList.get(collNowPos).setHasFavorite(false);
                itemList.get(collNowPos).setFavoriteNum(num);
                adapter.notifyDataSetChanged();
            }
        }
        // Reached by any task that did not return early; hides the loading dialog and load view.
        progess.cancel();
        loadView.setVisibility(View.GONE);
    }

    /**
     * Marks the matching tab selected and the rest unselected by comparing names, then resets
     * paging and loads page 1 of that category.
     */
    private void resushTab(Categories cat) {
        progess.show();
        for (int i = 0; i < lines; i++) {
            LinearLayout layout = (LinearLayout) tabLayout.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                CatItemView catItemView = (CatItemView) layout.getChildAt(j);
                Categories mCat = (Categories) catItemView.getTag();
                // Names are compared, not ids, so two categories with the same name would both
                // show as selected.
                if (cat.getName().equals(mCat.getName())) {
                    catItemView.isSelect();
                } else {
                    catItemView.unSelect();
                }
            }
        }
        // Clearing the list before the request means the old category's rows are gone even if the
        // request fails.
        isPullUp = false;
        pagenum = 1;
        categoryId = cat.getId();
        itemList.clear();
        adapter.clear();
        getLivingList(categoryId, pagenum);
    }

    /**
     * Shows only the first tab row and hides the others; relies on tabLayout having at least lines
     * children.
     */
    private void showUpTab() {
        for (int i = 0; i < lines; i++) {
            LinearLayout layout = (LinearLayout) tabLayout.getChildAt(i);
            if (i == 0) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows every tab row; the collapse and show-all buttons swap visibility in onClick.
     */
    private void showAllTab() {
        for (int i = 0; i < lines; i++) {
            LinearLayout layout = (LinearLayout) tabLayout.getChildAt(i);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading UI for any failed task; for a list request it also undoes a page increase
     * and ends the refresh indicator.
     */
    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        progess.cancel();
        loadView.setVisibility(View.GONE);
        if (TaskName.LIVING_LIST.equals(task_name)) {
            if (isPullUp) {
                pagenum--;
            }
            livingList.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LivingPageActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LivingPageActivity");
    }

    @Override
    public void onClick(View v) {
        // Collapse and show-all toggle each other; retry repeats the start-up network check and
        // category request.
        if (v == showUp) {
            showUpTab();
            showUp.setVisibility(View.GONE);
            showAll.setVisibility(View.VISIBLE);
        } else if (v == showAll) {
            MobclickAgent.onEvent(this, "showMore");
            showAllTab();
            showUp.setVisibility(View.VISIBLE);
            showAll.setVisibility(View.GONE);
        } else if (v == noNetBtn) {
            progess.show();
            loadView.setVisibility(View.VISIBLE);
            if (SystemUtil.isNetworkConnected(this)) {
                errorView.setVisibility(View.GONE);
                getCats();
            } else {
                progess.cancel();
                loadView.setVisibility(View.GONE);
                noNetBtn.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the comment page for the row; the position is sent in the extras and kept in comNowPos
     * as a fallback for the result.
     */
    @Override
    public void commentBtn(int position) {
        int goodId = itemList.get(position).getId();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type","1");
        map.put("goods",String.valueOf(goodId));
        MobclickAgent.onEvent(mActivity, "livingItemCommentClick",map);
        Intent intent = new Intent(mActivity, CommentPageActivity.class);
        comNowPos = position;

        Bundle bundle = new Bundle();
        bundle.putInt("goodId", goodId);
        bundle.putInt("type", 1);// 此处代表商品
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, comCode);
    }

    /**
     * Requires login; otherwise opens the login page and sends nothing.
     */
    @Override
    public void collBtn(int position) {
        if (session.isLogin()) {
            int goodId = itemList.get(position).getId();
            collNowPos = position;
            boolean isFav = itemList.get(position).isHasFavorite();
            // The current flag picks the operation: a row already favourited sends "cancel",
            // otherwise "add".
            if (isFav) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type","1");
                map.put("goods",String.valueOf(goodId));
                MobclickAgent.onEvent(mActivity, "livingItemCancelClick",map);
                opTag = "cancel";
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type","1");
                map.put("goods",String.valueOf(goodId));
                MobclickAgent.onEvent(mActivity, "livingItemCollClick",map);
                opTag = "add";
            }
            collOrCancel(opTag, goodId);
        } else {
            jumpTo(LoginActivity.class);
        }
    }

    /**
     * Sends the share counter request for every tap, but opens the share dialog only when the row
     * has share info.
     */
    @Override
    public void shareBtn(int position) {
        ShareInfo share = itemList.get(position).getShareInfo();
        int goodId = itemList.get(position).getId();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type","1");
        map.put("goods",String.valueOf(goodId));
        MobclickAgent.onEvent(mActivity, "livingItemShareClick",map);
        // Fixed type 1 and action 2 are sent, with the row's goods id as the data id.
        shareNum(1, 2, itemList.get(position).getId());
        if (share != null) {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            // A fragment created on the line before has not been added yet, so this check always
            // passes here.
            if (!shareDialogFragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("share_title", share.getTitle());
                bundle.putString("share_content", share.getContent());
                bundle.putString("share_url", share.getUrl());
                bundle.putString("share_image", share.getImage());
                shareDialogFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                shareDialogFragment.show(ft, "shareDialogFragment");
            }
        }
    }

    /**
     * Adds the returned "comNum" to the row at the returned "position", or at comNowPos if none
     * came back; a row with 3 comments and comNum 2 shows 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case comCode:
                int num = data.getIntExtra("comNum", 0);
                int pos = data.getIntExtra("position", comNowPos);
                int comNum = itemList.get(pos).getCommentNum() + num;
                itemList.get(pos).setCommentNum(comNum);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    /**
     * Back must be pressed twice within 2000 ms to exit: a press 1500 ms after the hint exits, one
     * 2500 ms after shows the hint again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                MobclickAgent.onKillProcess(mActivity);
                SystemUtil.exit(this);
            }
        }
        // The menu key is consumed, so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
