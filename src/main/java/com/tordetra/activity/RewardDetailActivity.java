/*
 * Shows one reward (income) record. start packs the record id into an intent; onCreate then runs
 * initParam, initView and initData in that order, because the id and the static request queue must
 * both exist before the request is posted. requestCompleted fills the amount, type, order number,
 * state, time, order amount and member name from the "model" object, or toasts the server's
 * message when "code" is not "success".
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.talbetra.util.ConvertType;
import com.talbetra.util.ISupportVolley;
import com.tordetra.bean.IncomeDetail;

import java.util.TreeMap;

public class RewardDetailActivity extends BaseActivity implements ISupportVolley {
    /**
     * Extra key shared by start and initParam; both must use the same name and an int value.
     */
    private static final String PARAM_ID = "param_id";

    public static RequestQueue mRequestQueue;

    private TextView mTv_reward_amount;
    private TextView mTv_order_type;
    private TextView mTv_order_num;
    private TextView mTv_order_state;
    private TextView mTv_order_time;
    private TextView mTv_order_amount;
    private TextView mTv_member_name;

    /**
     * Record id to fetch; stays 0 when the activity was started without extras.
     */
    private int id;
    private IncomeDetail incomeDetail;

    public static void start(Context ctx, int id) {
        Intent intent = new Intent(ctx, RewardDetailActivity.class);
        intent.putExtra(PARAM_ID, id);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reward_detail);
        initParam();
        initView();
        initData();
    }

    private void initParam() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is cast to Integer and unboxed, so when extras exist this key must be
            // present.
            id = (Integer) extras.get(PARAM_ID);
        }
    }

    private void initView() {
        // The queue is created here, which is why initView has to run before initData.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        mTv_reward_amount = (TextView) bindView(R.id.tv_reward_amount);
        mTv_order_num = (TextView) bindView(R.id.tv_order_number);
        mTv_order_state = (TextView) bindView(R.id.tv_order_state);
        mTv_order_time = (TextView) bindView(R.id.tv_order_time);
        mTv_order_amount = (TextView) bindView(R.id.tv_order_amount);
        mTv_member_name = (TextView) bindView(R.id.tv_member_name);
        mTv_order_type = (TextView) bindView(R.id.tv_order_type);
        bindViewWithClick(R.id.go_back);
    }

    private void initData() {
        getRewardDetail(id);
    }

    private void getRewardDetail(int id) {
        // The map stays empty, so the posted body is the JSON of an empty map; all parameters
        // travel in the query string instead, e.g. id 7 and user 42 give "?id=7&userId=42&token="
        // followed by the token.
        TreeMap<String, String> params = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        VolleyRequest.JSONRequestPost("reward_detail", mRequestQueue, "https://api.mall.example/order/income_detail.html?id=" + id + "&userId=" + userId + "&token=" + token, ChangeUtil.Map2Json(params), this);
    }

    @Override
    public void requestStarted(String task_name) {
    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // This literal must match the task name passed in getRewardDetail, or the response is
        // ignored.
        if ("reward_detail".equals(task_name)) {
            JSONObject obj = JSON.parseObject(params.toString());
            String code = obj.getString("code");
            String message = obj.getString("message");
            if (!"success".equals(code)) { // 失败
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else { // 成功
                String rewardDetailString = obj.getString("model");
                incomeDetail = JSON.parseObject(rewardDetailString, IncomeDetail.class);
                if (incomeDetail != null) {
                    // Numeric income type and order status codes are turned into display text by
                    // ConvertType.
                    mTv_order_type.setText(ConvertType.covert2RewardType(incomeDetail.getIncomeType()));
                    // The amount gets a yuan sign in front, so 12.5 becomes "￥12.5".
                    mTv_reward_amount.setText("￥" + incomeDetail.getIncomeNum());
                    mTv_order_num.setText(incomeDetail.getOrderNum());
                    mTv_order_state.setText(ConvertType.covert2OrderState(incomeDetail.getOrderStatus()));
                    mTv_order_time.setText(incomeDetail.getCreateDate());
                    mTv_order_amount.setText(incomeDetail.getOrderFee());
                    IncomeDetail.UserInfoEntity userInfo = incomeDetail.getUserInfo();
                    // The member name is set only when the record includes user info; otherwise
                    // the field keeps its layout text.
                    if (userInfo != null) {
                        mTv_member_name.setText(userInfo.getUserName());
                    }
                }
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
    }

    /**
     * bindViewWithClick registered go_back for clicks; the base handler runs first, then the back
     * button closes the screen.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }
}
