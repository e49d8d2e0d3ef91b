/*
 * Shows the signed-in user's reward totals and a paged list of income entries. On creation it
 * subscribes to SaveEvent on the bus, binds the views, then requests the totals and page 1 of the
 * list; both replies come back through requestCompleted, told apart by task name. Paging follows
 * the replies: reaching the list end asks for page + 1, pulling down asks for page 1, and a page-1
 * reply replaces the rows gathered so far. The cashing amount kept in fansAndIncome is read by the
 * withdraw button and lowered by CASH events.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.MyRewardsAdapter;
import com.tordetra.bean.FansAndIncome;
import com.tordetra.bean.IncomeList;
import com.tordetra.view.SaveEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 我的奖励明细
 */
public class MyRewardsActivity extends BaseActivity implements ISupportVolley {

    /**
     * 请求队列
     */
    public static RequestQueue mRequestQueue;

    private PullToRefreshListView mListView;
    private TextView mTv_yjl;
    private TextView mTv_tx;
    private TextView mTv_zjl;

    private MyRewardsAdapter mAdapter;
    /**
     * Subscription to SaveEvent, held so onDestroy can unregister the same observable from the
     * bus.
     */
    private Observable<SaveEvent> saveEventObservable;
    /**
     * Totals from the latest successful reward_total reply; null until then, so the withdraw
     * button does nothing before that reply.
     */
    private FansAndIncome fansAndIncome;
    /**
     * Footer row, appended once the page matching the page count has been shown.
     */
    private View foot;
    /**
     * True when the newest list reply is page 1 or has no model; such a reply clears the rows,
     * ends the pull indicator and sets the adapter again.
     */
    private boolean isNew = false;
    /**
     * Set when a list request is sent, cleared by its reply or its error.
     */
    private boolean isLoading = false;
    /**
     * Set from each reply, so a refresh whose page 1 is not the last page reopens end-of-list
     * loading.
     */
    private boolean isLastPage = false;
    /**
     * Page number of the latest non-empty reply; the next end-of-list load asks for this plus one.
     */
    private int page = 1;
    /**
     * Page size, sent with each list request and used to count pages.
     */
    private int limit = 20;
    /**
     * Rows of every page received so far; item clicks index into this list.
     */
    private List<IncomeList.IncomesEntity> incomes;

    /**
     * Opens this screen from any context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MyRewardsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_rewards);
        initParam();
        // initView must run before initData, which uses the request queue and list view created
        // there.
        initView();
        initData();
    }

    private void initParam() {

    }

    private void initView() {

        // Subscribed before any request, so CASH events update the balance for as long as this
        // screen lives.
        registerObservable();

        incomes = new ArrayList<>();
        // Each instance builds a new queue into the static field, and onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(this);
        // Inflated without a parent and kept for reuse as the list footer.
        foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
        mTv_yjl = (TextView) bindView(R.id.tv_yjl);
        mTv_tx = (TextView) bindView(R.id.tv_tx);
        mTv_zjl = (TextView) bindView(R.id.tv_zjl);
        mListView = (PullToRefreshListView) bindView(R.id.lv_my_rewards);
        bindViewWithClick(R.id.bt_tx);
        bindViewWithClick(R.id.go_back);
    }

    private void initData() {
        // Totals and list are requested separately, and their replies may arrive in either order.
        getTotalReward();
        getRewardList(limit, page);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions run one ahead of incomes, so position 1 opens incomes[0];
                // position 0 and any position past the rows are ignored.
                int index = position - 1;
                if (index < 0 || index >= incomes.size()) {
                    return;
                }
                IncomeList.IncomesEntity item = incomes.get(index);
                if (item != null) {
                    RewardDetailActivity.start(MyRewardsActivity.this, item.getId());
                }
            }
        });
        mAdapter = new MyRewardsAdapter(this, R.layout.item_rewards_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for page 1 explicitly; the page number in the reply, not this argument, is
                // what makes it replace the rows.
                getRewardList(limit, 1);
            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page number is advanced only when the reply arrives. No request is sent
                // while one is already loading or after the last page.
                if (isLoading || isLastPage) {
                    return;
                }
                getRewardList(limit, page + 1);
            }
        });

    }

    private void getTotalReward() {
        // The body is built from an empty map; the user id and token go in the query string.
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        String token = session.getToken();
        // The result returns through requestCompleted or requestEndedWithError under the task name
        // reward_total.
        VolleyRequest.JSONRequestPost("reward_total", mRequestQueue,
                "https://api.store.example/user/fans_income_number.html" + "?userId=" + userId + "&token=" + token,
                ChangeUtil.Map2Json(map), this);
    }

    private void getRewardList(int limit, int page) {
        // Marks a list request in flight so the list end does not send another one.
        isLoading = true;
        TreeMap<String, String> map = new TreeMap<String, String>();
        int userId = session.getUserId();
        String token = session.getToken();
        // The query carries the page size and number, e.g. limit=20&page=2 for the second load.
        VolleyRequest.JSONRequestPost("reward_list", mRequestQueue,
                "https://api.store.example/order/income_list.html" + "?userId=" + userId + "&token=" + token + "&limit=" + limit + "&page=" + page,
                ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        if ("reward_total".equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if (!"success".equals(code)) {
                // A non-success code shows the server's message and leaves the displayed totals as
                // they were.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String incomeTotalString = json.getString("model");
                fansAndIncome = JSON.parseObject(incomeTotalString, FansAndIncome.class);
                // Empty amounts display as ￥0.00; any other string is shown as sent, e.g. "12.5"
                // becomes ￥12.5.
                mTv_yjl.setText("￥"+(fansAndIncome.getPreIncome().isEmpty()?"0.00":fansAndIncome.getPreIncome()));
                mTv_tx.setText("￥"+(fansAndIncome.getCashing().isEmpty()?"0.00":fansAndIncome.getCashing()));
                mTv_zjl.setText("￥"+(fansAndIncome.getIncome().isEmpty()?"0.00":fansAndIncome.getIncome()));
            }
        } else if ("reward_list".equals(task_name)) {
            // Cleared before parsing, so a failed reply still allows later end-of-list loads.
            isLoading = false;
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if (!"success".equals(code)) {
                mListView.onRefreshComplete();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String incomeListStr = json.getString("model");
                IncomeList incomeList = JSON.parseObject(incomeListStr, IncomeList.class);
                // Page 1 in the reply marks a fresh load, so it replaces the list instead of
                // extending it.
                isNew = incomeList == null || incomeList.getPage() == 1;
                // A reply without a model counts as zero rows.
                int totalCount = incomeList == null ? 0 : incomeList.getTotalCount();
                // 总页数
                int i;
                // Ceiling division gives the page count: 45 rows at 20 per page gives 45 / 20 + 1
                // = 3 pages, 40 rows gives exactly 2, and 0 rows gives 0.
                if (totalCount % limit == 0) {
                    i = totalCount / limit;
                } else {
                    i = totalCount / limit + 1;
                }
                if(isNew){
                    mListView.onRefreshComplete();
                }
                if (incomeList != null) {
                    if (incomes != null) {
                        if (isNew) {
                            incomes.clear();
                        }
                        incomes.addAll(incomeList.getIncomes());
                    }
                    // With 3 pages, replies for pages 1 and 2 leave loading open and page 3 closes
                    // it; with 0 rows every page counts as the last.
                    isLastPage = incomeList.getPage() >= i;
                    if (incomes != null && incomes.size() > 0) {
                        // Passes the whole accumulated list to the adapter, not only this reply's
                        // rows.
                        mAdapter.add(incomes);
                        // The page number advances only when some rows exist; an empty first page
                        // leaves it at 1.
                        page = incomeList.getPage();
                        if (page == i) {
                            // Removing before adding keeps one footer even when the last page
                            // arrives again, e.g. a one-page list refreshed twice.
                            mListView.getRefreshableView().removeFooterView(foot);
                            mListView.getRefreshableView().addFooterView(foot);
                        }
                    }
                    if (isNew) mListView.setAdapter(mAdapter);
                }
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Only list failures are handled; a failed totals request leaves the amounts unchanged.
        if ("reward_list".equals(task_name)) {
            isLoading = false;
            // Ends the pull indicator whether the failed request was a refresh or an end-of-list
            // load.
            mListView.onRefreshComplete();
            Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /*
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;

            case R.id.bt_tx:
                //提现操作
                if(fansAndIncome != null) {
                    String cashing = fansAndIncome.getCashing();
                    if (cashing != null && !cashing.isEmpty()) {
                        Double aDouble = Double.valueOf(cashing);
                        if (aDouble > 0) {
                            // Passes the balance string as currently stored, e.g. "70.00" after a
                            // CASH event of 30.
                            ApplyCrashActivity.start(MyRewardsActivity.this, fansAndIncome.getCashing());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
        if (mRequestQueue != null) {
            // Stops this screen's queue, so replies still pending are not delivered to a finished
            // screen.
            mRequestQueue.stop();
        }
    }

    private void unRegisterObservable() {
        if (saveEventObservable != null) {
            RxBusManager.getInstance().unregister(SaveEvent.class.getName(), saveEventObservable);
        }
    }
    private void registerObservable() {
        saveEventObservable = RxBusManager.getInstance().register(SaveEvent
                .class.getName(), SaveEvent.class);
        // Handled on the main thread because the handler writes to a TextView.
        saveEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SaveEvent>() {
            @Override
            public void call(SaveEvent saveEvent) {
                try {
                    SaveEvent.UpdataType updataType = saveEvent.getUpdataType();
                    // The result is cast to String; a result of another type throws, and the catch
                    // below drops the event.
                    String cash = (String) saveEvent.getResult();
                    switch (updataType) {
                        case CASH:
                            // An empty amount leaves the balance unchanged.
                            if (!cash.isEmpty()) {
                                double cashDouble = Double.parseDouble(cash);
                                // Before the totals reply arrives fansAndIncome is null, so this
                                // line throws and the event is dropped; an empty balance counts as
                                // 0.00.
                                String s = fansAndIncome.getCashing().isEmpty()?"0.00":fansAndIncome.getCashing();
                                if(!s.isEmpty()){
                                    // The amount is subtracted from the balance, which keeps the
                                    // new figure for the next withdrawal: 100.00 - 30 shows "￥70.00".
                                    double v = Double.parseDouble(s) - cashDouble;
                                    fansAndIncome.setCashing(String.format("%.2f", v));
                                    mTv_tx.setText("￥"+fansAndIncome.getCashing());
                                }
                            }
                            break;
                    }
                } catch (Exception e) {

                }

            }
        });
    }
}
