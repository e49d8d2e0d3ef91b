/*
 * Shows the signed-in user's members in a pull-to-refresh list, fetched page by page from a remote
 * fans list through Volley. onCreate builds the views and requests page 1. Pulling from the top
 * reloads page 1, and reaching the last row requests the next page. Replies arrive in
 * requestCompleted, which uses isNew to decide whether to replace or extend the accumulated mUsers
 * list, then records totalPage and the current page and ends the refresh animation. isLoading
 * blocks overlapping next-page requests and is cleared by both the success and the error callback.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.MyMembersAdapter;
import com.tordetra.bean.Fans;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @description:我的商铺-我的会员 界面
 */
public class MyMembersActivity extends BaseActivity implements ISupportVolley {

    private PullToRefreshListView mListView;
    private MyMembersAdapter mAdapter;
    private List<Fans.User > mUsers;
    private RequestQueue mRequestQueue;
    private ProgressDialog progess;
    private  View foot;

    /**
     * Last page confirmed by the server; getFans's parameter of the same name shadows it, so
     * sending a request never changes this field.
     */
    private int page = 1;
    /**
     * True while the request in flight is for page 1, so the reply replaces the list instead of
     * extending it.
     */
    private boolean isNew = false;
    private int limit = 20;
    /**
     * Stays 0 until the first successful reply, so until then the last-item listener requests
     * nothing.
     */
    private int totalPage = 0;
    private boolean isLoading = false;

    /**
     *入口
     * @param context
     */
    public static void start(Context context){
        Intent starter = new Intent(context, MyMembersActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_members);

        initParam();
        initView();
        initData();

    }

    /**
     * 初始化相关参数
     */
    private void initParam(){

    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Created here, before any request is sent, so requestCompleted always has a list to add
        // to.
        mUsers = new ArrayList<>();
        progess = SystemUtil.createLoadingDialog(MyMembersActivity.this,"");
        // The queue belongs to this activity and is stopped when the activity is destroyed.
        mRequestQueue = Volley.newRequestQueue(this);

        mListView = (PullToRefreshListView)bindView(R.id.lv_members_list);
        bindViewWithClick(R.id.go_back);
        // Inflated once and reused; it marks the end of the list and is attached only after the
        // last page arrives.
        foot = getLayoutInflater().inflate(R.layout.foot_layout,null);
        progess.show();
        // Only pulling from the top is enabled; paging downward is driven by the last-item
        // listener instead.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Volley delivers replies on the main thread after onCreate returns, so mAdapter is
        // already set when this reply is handled.
        getFans(limit,page);
        mAdapter = new  MyMembersAdapter(MyMembersActivity.this,R.layout.item_members_list);
        mListView.setAdapter(mAdapter);
        //下拉刷新的设置
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getFans(limit, 1);
            }
        });
        /**
         * 上拉加载 --> 当最后的item 到底了执行的回调
         */
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The next page is requested only when no load is in flight and more pages remain.
                // The field is updated from the server's reply.
                if (isLoading || page >= totalPage) {
                    return;
                }
                getFans(limit, page + 1);
            }
        });
    }

    /**
     * 获取会员
     * @param limit 每页个数
     * @param page 页码
     */
    private void getFans(int limit, int page) {
        // Decided from the requested page, so a pull-to-refresh marks the next reply as a reload
        // even when later pages were loaded before.
        isNew = page == 1 ? true : false;
        isLoading = true;
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        String token = session.getToken();
        // The map stays empty, so every parameter travels in the query string; the task name
        // "member_fans" is passed back to the callbacks.
        VolleyRequest.JSONRequestPost("member_fans",mRequestQueue, "https://api.shop.example/user/fans_list.html" + "?userId=" + userId + "&token=" + token+"&limit="+limit+"&page="+page,ChangeUtil.Map2Json(map),this);
    }


    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        isLoading = false;
        JSONObject json = JSON.parseObject(params.toString());
        String code = json.getString("code");
        String message = json.getString("message");
        // The loading dialog shown in initView is closed on any completed reply, whether it
        // succeeded or not.
        progess.cancel();
        if (!"success".equals(code)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            if (isNew) {
                mListView.onRefreshComplete();
            }
        } else {
            if (isNew) {
                mListView.onRefreshComplete();
            }
            String fansString = json.getString("model");
            Fans fans = JSON.parseObject(fansString, Fans.class);
            if (fans == null) {
                return;
            }
            int totalCount = fans.getTotalCount();//得到总数
            // Rounds up to whole pages: 45 members with limit 20 give remainder 5 and 3 pages, 40
            // give exactly 2, and 0 give 0.
            int remainder = totalCount % limit;
            int total = 0;
            if (remainder == 0) {
                total = totalCount / limit;
            } else {
                total = (totalCount / limit) + 1;
            }
            totalPage = total;
            if (mUsers != null && fans != null) {
                if (isNew) {
                    // A page-1 reply discards earlier pages so the list does not hold duplicates.
                    mUsers.clear();
                }
                mUsers.addAll(fans.getUsers());
            }
            if (mUsers != null && mUsers.size() > 0) {
                // The whole accumulated list is passed each time, not just the new page.
                mAdapter.add(mUsers);
                // Advancing page from the reply is what lets the next last-item callback ask for
                // the page after it.
                page = fans.getPage();
                // Removing the footer first keeps it from being attached twice when several
                // replies reach the last page.
                mListView.getRefreshableView().removeFooterView(foot);
                if (page == total) {
                    mListView.getRefreshableView().addFooterView(foot);
                }
            }
            if (isNew) {
                // Setting the adapter again after a reload restarts the list from the top.
                mListView.setAdapter(mAdapter);
            }

        }


    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // page and totalPage are left unchanged, so scrolling to the end again retries the same
        // next page.
        isLoading = false;
        if (isNew) {
            mListView.onRefreshComplete();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.go_back://返回键
                finish();
                break;
        }
    }

    /**
     * 当界面关闭的时候的操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing avoids leaking its window once the activity is
        // gone.
        if(progess.isShowing()){
            progess.dismiss();
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }



}
