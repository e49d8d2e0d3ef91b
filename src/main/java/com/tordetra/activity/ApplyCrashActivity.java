/*
 * Handles withdrawals. It shows the available balance passed in by start(), checks the typed
 * amount against that balance on every keystroke, and posts a withdraw request. onCreate reads the
 * balance, binds the views and the amount watcher, and then fetches the user's cash-account info.
 * A successful withdrawal posts a cash SaveEvent on the event bus carrying the amount as typed,
 * opens the success screen and finishes.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tordetra.bean.CashInfo;
import com.tordetra.view.SaveEvent;

import java.util.TreeMap;

public class ApplyCrashActivity extends BaseActivity implements ISupportVolley {


    /**
     * Extra key for the available balance, which is passed as a string.
     */
    private static final String PARAM_CASH = "param_cash";

    private TextView mTv_crash;
    /**
     * Static, so it is created once from the application context and reused by later instances.
     */
    private static RequestQueue mRequestQueue;
    private Button mBt_crash,mBt_crash_history;
    private ImageView mIv_back;
    private ProgressDialog progess;
    private EditText mEt_tx_num;
    /**
     * cash is the balance from the intent; cashStr holds the text of the last amount submitted and
     * is later sent in the SaveEvent.
     */
    private String cash,cashStr;
    /**
     * Filled in by the cash_info reply; it stays null until then, or if that call fails or returns
     * a non-success code.
     */
    private CashInfo cashInfo;

    public static void start(Context context,String cash) {
        Intent starter = new Intent(context, ApplyCrashActivity.class);
        starter.putExtra(PARAM_CASH,cash);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_crash);


        initParam();
        initView();
        initData();
    }

    private void initParam() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            cash = bundle.getString(PARAM_CASH);
        }
    }

    private void initView() {
        // Dismissed straight after it is created; cash() shows it, and both withdraw callbacks
        // dismiss it.
        progess = SystemUtil.createLoadingDialog(this, "");
        progess.dismiss();
        if (mRequestQueue == null)
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mTv_crash = (TextView) bindView(R.id.tv_cash);
        mBt_crash = (Button) bindViewWithClick(R.id.bt_cash);
        mEt_tx_num = (EditText) bindView(R.id.et_tx_num);
        mBt_crash_history = (Button) bindViewWithClick(R.id.bt_cash_history);
        mIv_back = (ImageView) bindViewWithClick(R.id.go_back);


        mEt_tx_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field or a single dot counts as 0, and an empty balance also counts as
                // 0, so the comparison always has two numbers.
                String editStr = s.toString();

                if(editStr.isEmpty() || ".".equals(editStr))
                editStr = "0";

                Double editCash = Double.valueOf(editStr);
                // For example, with a balance of "50.00", typing "60" greys out and disables the
                // button, while "50" or "49.9" enables it.
                if (editCash > Double.valueOf(cash.isEmpty() ? "0" : cash )) {

                    mBt_crash.setBackgroundResource(R.drawable.grey_corner_btn);
                    mBt_crash.setEnabled(false);
                } else {
                    mBt_crash.setBackgroundResource(R.drawable.black_corner_select_btn);
                    mBt_crash.setEnabled(true);


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initData() {

        getCashInfo();

        // Shows the balance after a currency sign, or 0.00 when the balance is empty.
        mTv_crash.setText("￥"+ (cash.isEmpty() ? "0.00" : cash )) ;



    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_cash:

                // Without cash info, this opens the screen for entering it.
                if(cashInfo==null){
                    ChangeCashActivity.start(this);
                }

                cashStr =mEt_tx_num.getText().toString();

                if(!TextUtils.isEmpty(cashStr) && !".".equals(cashStr)){
                    // Converts the amount to cents and rounds it. The value is formatted from a
                    // double, so "12.5" becomes 1250.0 and inCashing=1250.0 is sent.
                    Double cash = (double) Math.round(100 * Double.parseDouble(cashStr));
                    cash(""+cash);

                }



                break;
            case R.id.bt_cash_history:
                CrashHistoryActivity.start(this);
                break;
            case R.id.go_back:
                finish();
                break;
        }
    }
    /**
     * inCashing is sent as a query parameter together with the user id and token, and the body is
     * an empty JSON map.
     */
    private void cash(String inCashing) {
        progess.show();

        final TreeMap<String, String> map  = new TreeMap<String, String>();
        final int userId = session.getUserId();
        final String token = session.getToken();
        VolleyRequest.JSONRequestPost("withdraw_cash", mRequestQueue,
                "https://api.store.example/order/cashing.html?userId="+userId + "&token="+token +"&inCashing="+inCashing, ChangeUtil.Map2Json(map), this);

    }



    private void getCashInfo() {
        final TreeMap<String, String> map  = new TreeMap<String, String>();
        final int userId = session.getUserId();
        final String token = session.getToken();
        VolleyRequest.JSONRequestPost("cash_info", mRequestQueue,
                "https://api.store.example/user/get_cash_info.html?userId="+userId + "&token="+token, ChangeUtil.Map2Json(map), this);

    }

    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        if ("withdraw_cash".equals(task_name)) {

            // The dialog is dismissed before parsing, so it closes whatever code comes back.
            progess.dismiss();
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");
            if(!"success".equals(code)){
                Toast.makeText(ApplyCrashActivity.this, message, Toast.LENGTH_SHORT).show();
            }else{
                // cashStr is the raw text the user typed, not the value in cents that was sent to
                // the server.
                RxBusManager.getInstance().post(new SaveEvent(SaveEvent.UpdataType.CASH, cashStr));


                CashSuccessActivity.start(ApplyCrashActivity.this);
                finish();



            }

        } else if ("cash_info".equals(task_name)) {


            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");
            if(!"success".equals(code)){
                Toast.makeText(ApplyCrashActivity.this, message, Toast.LENGTH_SHORT).show();
            }else{
                String cashInfoString = json.getString("model");
                // Stored so that the cash button handler can check whether account info exists.
                cashInfo = JSON.parseObject(cashInfoString, CashInfo.class);

            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Only the withdraw request reports network errors; a failed cash_info call just leaves
        // cashInfo null.
        if ("withdraw_cash".equals(task_name)) {
            progess.dismiss();
            Toast.makeText(ApplyCrashActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("还没有填写提现信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
