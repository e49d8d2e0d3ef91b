/*
 * Lets the user enter, or edit, a name and ID-card number on a screen that start() opens for a
 * result. onCreate reads the extras and chooses the "add" or "edit" operation. In edit mode it
 * asks for the existing card so that both fields are pre-filled. Pressing save posts the trimmed
 * field values, and every reply comes back through requestCompleted, sorted by task name. After a
 * successful save, the parsed IDCard is either returned to the caller together with the edit flag
 * or, when the flag extra is set, passed on to a second request that makes that card the default.
 */
package com.tordetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tordetra.bean.IDCard;

import java.util.TreeMap;


public class AddIdentityCardActivity extends BaseActivity implements ISupportVolley {


    private static final String PARAM_IDCARDS = "param_idcards";
    private static final String PARAM_IDCARD = "param_idcard";
    private static final String PARAM_ID = "param_id";
    private static final String PARAM_ISEDIT = "param_isedit";
    private static final String PARAM_FLAG = "param_flag";

    /**
     * Static queue, built once from the application context and reused by every instance of this
     * screen; mRequestQueue only points at it.
     */
    private static RequestQueue sRequestQueue;
    private RequestQueue mRequestQueue;
    private EditText mEt_sfz_name,mEt_sfz_num;
    private ImageView mIv_back;
    private Button mBt_save;

    private boolean isEdit;
    private int id;
    /**
     * Either "edit" or "add", taken from isEdit in initView and sent as the op parameter of every
     * save.
     */
    private String op;
    /**
     * When true, a successful save sends the card's id to defaultIDCard instead of returning the
     * card through setResult.
     */
    private boolean flag;

    /**
     * Starts this screen for a result. id names the card to load and is sent with the save, and
     * isEdit switches on edit mode. On success the caller receives the saved card under
     * PARAM_IDCARD and the edit flag under PARAM_ISEDIT.
     */
    public static void start(Activity oriAct,int requestCode,boolean flag ,int id ,boolean isEdit) {
        Intent starter = new Intent(oriAct, AddIdentityCardActivity.class);
        starter.putExtra(PARAM_FLAG, flag);
        starter.putExtra(PARAM_ID, id);
        starter.putExtra(PARAM_ISEDIT, isEdit);
        oriAct.startActivityForResult(starter,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_identity_card);
        // The order matters: initParam sets isEdit before initView derives op from it, and
        // initView creates the queue that the detail request in initData uses.
        initParam();
        initView();
        initData();
    }

    private void initParam() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras the fields keep their defaults of false, 0 and false, so the screen
            // behaves as an add.
            flag = bundle.getBoolean(PARAM_FLAG,false);
            id = bundle.getInt(PARAM_ID);
            isEdit = bundle.getBoolean(PARAM_ISEDIT);
        }

    }

    private void initView() {

        op = isEdit ? "edit":"add";

        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue = sRequestQueue;
        mEt_sfz_name = (EditText) bindView(R.id.et_sfz_name);
        mEt_sfz_num = (EditText) bindView(R.id.et_sfz_number);
        mIv_back = (ImageView) bindViewWithClick(R.id.go_back);
        mBt_save = (Button) bindViewWithClick(R.id.bt_save);
    }

    private void initData() {

        if (isEdit) {
            getIDCardDetail(id);

        }
    }


    /**
     * Sends every field as a JSON body built from a map sorted by key. id is sent even for an add,
     * where it is whatever start() passed, or 0 when there were no extras. isDefault is always "0"
     * here; marking the default is a separate request.
     */
    private void addIDCard(String userName , String userCard) {
        final TreeMap<String, String> map  = new TreeMap<String, String>();
        final String userId = String.valueOf(session.getUserId());
        final String token = session.getToken();
        map.put("op", op);
        map.put("s", "1");
        map.put("id", ""+id);
        map.put("userId", userId);
        map.put("token", token);
        map.put("userName", userName);
        map.put("userCard", userCard);
        map.put("isDefault", "0");
        VolleyRequest.StringRequestPost("save_idcard", mRequestQueue,
                "https://api.store.example/idcard/save_idcard.html", ChangeUtil.Map2Json(map), this);
    }

    /**
     * The parameters go in the query string, while the body is built from an empty map; the reply
     * is handled under "idcard_detail".
     */
    private void getIDCardDetail(int id) {
        final TreeMap<String, String> map  = new TreeMap<String, String>();
        final int userId = session.getUserId();
        final String token = session.getToken();
        VolleyRequest.JSONRequestPost("idcard_detail", mRequestQueue,
                "https://api.store.example/idcard/idcard_detail.html?userId=" + userId + "&token=" + token + "&id=" + id, ChangeUtil.Map2Json(map), this);

    }

    /**
     * Asks the server to make the given card the default; its reply only shows the returned
     * message as a toast.
     */
    private void defaultIDCard(int id) {
        final TreeMap<String, String> map  = new TreeMap<String, String>();
        final int userId = session.getUserId();
        final String token = session.getToken();
        VolleyRequest.JSONRequestPost("DEFAULT_IDCARD", mRequestQueue,
                "https://api.store.example/idcard/default_idcard.html?userId=" + userId + "&token=" + token  + "&s=1&id=" + id , ChangeUtil.Map2Json(map), this);

    }


    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Each branch parses params as a JSON object with code, message and model fields, and any
        // code other than "success" shows message as a toast.
        if ("save_idcard".equals(task_name)) {

            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");

            if(!"success".equals(code)){
                Toast.makeText(AddIdentityCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }else{
                String modelStr = json.getString("model");
                IDCard idCard = JSON.parseObject(modelStr, IDCard.class);

                if (idCard != null) {
                    // With flag set, no result intent is built here; the card's id goes to the
                    // default request instead.
                    if (flag) {
                        defaultIDCard(idCard.getId());
                    }else{
                        Intent intent = new Intent();
                        // The IDCard is put into the result intent as an extra, so the type has to
                        // be Serializable or Parcelable.
                        intent.putExtra(PARAM_IDCARD, idCard);
                        intent.putExtra(PARAM_ISEDIT, isEdit);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    Toast.makeText(AddIdentityCardActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                    finish();
                }

            }

        } else if ("idcard_detail".equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");

            if(!"success".equals(code)){
                Toast.makeText(AddIdentityCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }


            String modelStr = json.getString("model");
            IDCard idCard = JSON.parseObject(modelStr, IDCard.class);

            // The two fields are filled only when the model parses to a card.
            if (idCard != null) {
                mEt_sfz_name.setText(idCard.getUserName());
                mEt_sfz_num.setText(idCard.getUserCard());
            }


        } else if ("DEFAULT_IDCARD".equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            final String message = json.getString("message");

            if(!"success".equals(code)){
                Toast.makeText(AddIdentityCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(AddIdentityCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.bt_save:
                // Both values are trimmed before they are sent, and empty values are not rejected
                // here.
                String sfz_name = mEt_sfz_name.getText().toString().trim();
                String sfz_num = mEt_sfz_num.getText().toString().trim();

                addIDCard(sfz_name,sfz_num);
                break;
        }
    }
}
