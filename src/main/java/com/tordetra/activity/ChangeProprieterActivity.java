/*
 * Shows and edits a contact record for the signed-in user, made of a name, a WeChat number field
 * and a phone number. onCreate reads the isForApply flag, binds the fields and asks the server for
 * the current record, and the reply fills the form. Saving needs a name and phone number, sends
 * the three values URL-encoded in the query string, and on success posts a SaveEvent through
 * RxBusManager. The code of the last save reply is kept in a field, so the back button can also
 * finish ApplyProprieterActivity when this screen was opened for applying.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.tordetra.bean.Proprieter;
import com.tordetra.view.SaveEvent;

import java.util.TreeMap;

/**
 * Both requests reply to this activity through ISupportVolley and are told apart by task name.
 */
public class ChangeProprieterActivity extends BaseActivity implements ISupportVolley {

    /**
     * Intent extra key. When it is absent, initParam leaves isForApply at false.
     */
    private final static String PARAM_ISFORAPPLY= "param_isforapply";

    private RequestQueue mRequestQueue;

    private EditText mEt_name;
    private EditText mEt_wechat_num;
    private EditText mEt_phone_num;
    /**
     * Holds only the code of the latest update reply. It stays null until a save completes, so
     * pressing back before any save never closes the apply screen.
     */
    private String code;
    private boolean isForApply;

    public static void start(Context context,boolean isForApply) {
        Intent starter = new Intent(context, ChangeProprieterActivity.class);
        starter.putExtra(PARAM_ISFORAPPLY,isForApply);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_change_proprieter);

        initParam();
        initView();
        initData();
    }

    private void initParam() {
      // getExtras is null for an intent without extras, and then isForApply keeps its default of
      // false.
      Bundle data = getIntent().getExtras();
        if (data != null) {
            isForApply = data.getBoolean(PARAM_ISFORAPPLY);
        }
    }

    private void initView() {
        mRequestQueue = Volley.newRequestQueue(this);
        mEt_name = bindView(R.id.et_name);
        mEt_wechat_num = bindView(R.id.et_wechat_num);
        mEt_phone_num = bindView(R.id.et_phone_num);

        // The returned views are not kept, because onClick tells clicks apart by view id.
        bindViewWithClick(R.id.go_back);
        bindViewWithClick(R.id.bt_save);
    }



    private void initData() {
        getProprieterInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:
                // after a successful save during the apply flow, close the apply screen too
                if (isForApply) {
                    // Both conditions must hold: the last save reply said "success", and the
                    // static activiyApply reference is still set.
                    if ("success".equals(code) && ApplyProprieterActivity.activiyApply != null) {
                        new ApplyProprieterActivity();
                        ApplyProprieterActivity.activiyApply.finish();
                    }
                }
                finish();
                break;
            case R.id.bt_save:
                String name = mEt_name.getText().toString().trim();
                String wxNum = mEt_wechat_num.getText().toString().trim() ;
                String phoneNum = mEt_phone_num.getText().toString().trim();
                // The WeChat number may be empty. The break leaves the switch without sending
                // anything.
                if (name.isEmpty()||phoneNum.isEmpty()){
                    Toast.makeText(this,"姓名或手机号不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                updateProprieter(name,wxNum,phoneNum);
                break;
            default:
                break;
        }
    }


    private void getProprieterInfo() {
        // The body is an empty map; userId and token go in the query string, and the reply arrives
        // as "proprieter_info".
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();

        VolleyRequest.JSONRequestPost("proprieter_info", mRequestQueue,
          "https://api.shop.example/user/get_president.html?" + "userId=" + userId + "&token=" + token, ChangeUtil.Map2Json
          (map), this);
    }

    private void updateProprieter(String name, String wxNum, String phoneNum) {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();

        // Here the values travel in the query string, each run through Uri.encode so spaces, '&'
        // and non-ASCII text cannot split the parameters. The JSON body is again an empty map.
        VolleyRequest.JSONRequestPost("update_proprieter", mRequestQueue,
          "https://api.shop.example/user/update_president.html?" + "userId=" + userId + "&token=" + token  +
            "&name=" + Uri.encode(name) + "&wxNum=" + Uri.encode(wxNum) + "&phoneNum=" + Uri.encode(phoneNum)
          , ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {

    }
    @Override
    public void requestCompleted(String task_name, Object params) {

        // The two checks are separate ifs, but the task names differ, so at most one branch runs
        // for any reply.
        if ("proprieter_info".equals(task_name)) {

            JSONObject result = JSON.parseObject(params.toString());
            String code = result.getString("code");
            String message = result.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            String proprieterInfoString = result.getString("model");
            Proprieter proprieter = JSON.parseObject(proprieterInfoString, Proprieter.class);

            // A missing or null model leaves the form empty and the method simply returns.
            if (proprieter == null) return;

            mEt_name.setText(proprieter.getName());
            mEt_wechat_num.setText(proprieter.getWxNum());
            mEt_phone_num.setText(proprieter.getPhoneNum());

        }if ("update_proprieter".equals(task_name)){
            JSONObject result = JSON.parseObject(params.toString());
            // This assigns the field, not a local, so onClick's back handling sees the latest save
            // result.
            code = result.getString("code");
            String message = result.getString("message");
            if ("success".equals(code)){
                // The event carries SaveEvent.UpdataType.SAVEPROPRIETER and 2, and is posted only
                // on success, before the toast.
                RxBusManager.getInstance().post(new SaveEvent
                        (SaveEvent.UpdataType.SAVEPROPRIETER,2));
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Network errors get no handling, so a failed load or save shows no message.
     */
    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {

    }

    @Override
    protected void onDestroy() {
        // Stops this screen's own queue, created in initView, when the activity is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }
}
