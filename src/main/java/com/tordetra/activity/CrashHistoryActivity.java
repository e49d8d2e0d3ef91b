/*
 * Shows the user's cash withdrawal records in a pull-to-refresh list, loaded 20 at a time from a
 * JSON endpoint with the user id and token in the query string. getCashList marks page 1 as a
 * fresh load through the isNew flag. requestCompleted reads that flag to decide whether to clear
 * the accumulated cashes list and end the refresh animation. Pull-to-refresh reloads page 1, and
 * reaching the last item asks for page + 1. When the server reports the last page, a footer view
 * is shown. onDestroy stops the request queue.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.CrashHistoryAdapter;
import com.tordetra.bean.CashAmount;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CrashHistoryActivity extends BaseActivity implements ISupportVolley {

    private PullToRefreshListView mListView;
    private ImageView mIv_back;
    private RequestQueue mRequestQueue;
    private CrashHistoryAdapter mAdapter;
    private int page = 1;
    private int limit = 20;
    /**
     * Accumulates the entries across every loaded page since the last page-1 load.
     */
    private List<CashAmount.CashesEntity> cashes; 

    /**
     * Footer shown when the last page has been loaded.
     */
    private View foot;

    public static void start(Context context) {
        Intent starter = new Intent(context, CrashHistoryActivity.class);
        context.startActivity(starter);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crash_history);
        initParam();
        initView();
        initData();

    }
    /**
     * Set by each getCashList call, so it always reflects the most recently requested page, not
     * necessarily the one whose answer arrives.
     */
    private boolean isNew = false;
    private void initParam() {

    }

    private void initView() {
        cashes = new ArrayList<>();
        mRequestQueue = Volley.newRequestQueue(this);
        mListView = (PullToRefreshListView) bindView(R.id.lv_crash_history);
        mIv_back = (ImageView) bindViewWithClick(R.id.go_back);
        foot = getLayoutInflater().inflate(R.layout.foot_layout,null);

    }

    private void initData() {
               // The first request goes out before the adapter and listeners are set up. The
               // response comes through requestCompleted.
               getCashList(limit, 1);
        mAdapter = new CrashHistoryAdapter(this,R.layout.item_crash_history_lsit);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCashList(limit, 1);
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Pages are requested with no check on whether the last page was already loaded.
                page+=1;
                getCashList(limit, page);
            }
        });
    }

    /**
     * 获取提现记录列表
     */
    private void getCashList(int limit, int page) {
        isNew = page ==1 ?true:false;
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        String url = "https://api.shop.example/order/cash_list.html" + "?userId=" + userId + "&token=" + token + "&limit=" + limit + "&page=" + page;
        // The TreeMap body is empty; all parameters are in the URL.
        VolleyRequest.JSONRequestPost("cash_list", mRequestQueue, url, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        if ("cash_list".equals(task_name)) {
            String code, message;
            JSONObject json = JSON.parseObject(params.toString());
            code = json.getString("code");
            message = json.getString("message");
            if (!"success".equals(code)) {
                if(isNew)mListView.onRefreshComplete();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String cashListString = json.getString("model");
                CashAmount cashAmount = JSON.parseObject(cashListString, CashAmount.class);
                // Ceiling division of the total count by limit. For example, totalCount 45 with
                // limit 20 gives 45 % 20 = 5, so 2 + 1 = 3 pages, and totalCount 40 gives exactly
                // 2. A null model counts as 0 pages.
                int totalCount = cashAmount == null ? 0 : cashAmount.getTotalCount();
                int pages = totalCount % limit == 0 ? totalCount / limit : (totalCount / limit) + 1;
                if(isNew)mListView.onRefreshComplete();
                if (null != cashAmount) {
                    if(cashes!=null) {
                        if(isNew)cashes.clear();
                        cashes.addAll(cashAmount.getCashes());
                    }
                    if (null != cashes && cashes.size() > 0) {
                        mAdapter.add(cashes);
                        // The page number echoed by the server replaces the local counter, so the
                        // next scroll asks for the page after it.
                        page = cashAmount.getPage();
                        if (page == pages) {
                                // Removing the footer before adding it keeps it from appearing
                                // twice when the last page is loaded more than once.
                                mListView.getRefreshableView().removeFooterView(foot);
                                mListView.getRefreshableView().addFooterView(foot);
                        }
                    }
                    // After a page-1 load the adapter is set again on the list.
                    if(isNew)mListView.setAdapter(mAdapter);
                }
            }
        }

    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        if ("cash_list".equals(task_name)) {
            // Only a page-1 load ends the refresh animation. A failed later page leaves page
            // already advanced.
            if(isNew)mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.go_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's own queue, so no further responses are handled after it is
        // destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }
}
