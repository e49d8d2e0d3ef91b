/*
 * Shows the signed-in user's saved ID cards in a list and lets them add, edit, delete or choose a
 * default card. onCreate sets up the views and request queue, asks the server for the list, and
 * wires the adapter's delete, default and edit callbacks to server requests or to the add/edit
 * screen. Each request is tagged, and requestCompleted uses the tag to decide how to update the
 * adapter. mDelIDCard, mEditIDCard and checkId remember which card a pending request or returning
 * screen concerns, so they must be set before the matching request or screen starts.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.tordetra.adapter.IdentityCardAdapter;
import com.tordetra.bean.IDCard;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Receives Volley results through ISupportVolley; every request here carries one of the TAG_
 * constants so the callbacks can tell which call finished.
 */
public class IdentityCardManager extends BaseActivity implements ISupportVolley {

    private ListView mListView;
    private IdentityCardAdapter mAdapter;

    private RequestQueue mRequestQueue;

    /**
     * Holds the list most recently parsed from the server; it is replaced, not merged, on each
     * list response.
     */
    private List<IDCard> idCards;
    // 删除的身份证
    private IDCard mDelIDCard;
    // 被修改的IDCArd
    private IDCard mEditIDCard;

    /**
     * Extra keys read from the result Bundle that the add/edit screen returns in onActivityResult.
     */
    private static final String PARAM_IDCARD = "param_idcard";
    private static final String PARAM_ISEDIT = "param_isedit"; // 是否编辑

    /**
     * Request tags passed to VolleyRequest and matched in requestCompleted.
     */
    private static final String TAG_IDCARD_LIST = "idcard_list";
    private static final String TAG_DEL_IDCARD = "del_idcard";
    private static final String TAG_DEFAULT_IDCARD = "DEFAULT_IDCARD";

    /**
     * Id of the card last asked to become default; the default-card response reuses it to mark
     * that card in the list.
     */
    private int checkId;

    public static void start(Context context) {
        Intent starter = new Intent(context, IdentityCardManager.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_identitycard_manager);
        initView();
        initData();
    }

    private void initView() {
        // Created before initData because getIDCardList posts to this queue straight away.
        mRequestQueue = Volley.newRequestQueue(this);
        idCards = new ArrayList<>();
        bindViewWithClick(R.id.bt_add_idcard);
        mListView = (ListView) bindView(R.id.lv_idcard);
        bindViewWithClick(R.id.go_back);
    }

    private void initData() {
        // 获取身份证列表
        getIDCardList();
        // Setting the adapter after the list request is safe: the request only queues work, and
        // Volley delivers its response on the main thread later, after mAdapter exists.
        mAdapter = new IdentityCardAdapter(this, R.layout.item_idcard_list);
        mListView.setAdapter(mAdapter);
        // 删除事件
        mAdapter.setOnDeleteListener(new IdentityCardAdapter.OnDeleteListener() {
            @Override
            public void onDelete(IDCard idCard, int position) {
                // Kept so refrushCheckID can drop this row once the server confirms the delete.
                mDelIDCard = idCard;
                int id = idCard.getId();
                deleteIDCard(id);
            }
        });
        // 默认选择的身份证
        mAdapter.setOnCheckDefaultListener(new IdentityCardAdapter.OnCheckDefaultListener() {
            @Override
            public void onCheckDefault(IDCard idCard, int position) {
                checkId = idCard.getId();
                defaultIDCard(checkId);
            }
        });
        // 修改身份证
        mAdapter.setOnEditListener(new IdentityCardAdapter.OnEditListener() {
            @Override
            public void onEdit(IDCard idCard, int position) {
                // Remembered so onActivityResult can remove the old row when the edited card comes
                // back.
                mEditIDCard = idCard;
                AddIdentityCardActivity.start(IdentityCardManager.this, 0, false, idCard.getId(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:// 返回
                finish();
                break;
            case R.id.bt_add_idcard:// 添加身份证
                // An id of 0 with both flags false opens the screen for a new card rather than an
                // edit.
                AddIdentityCardActivity.start(this, 0, false, 0, false);
                break;
        }
    }

    /**
     * 获取身份证列表
     */
    private void getIDCardList() {
        // The posted JSON body comes from an empty map; user id, token and card id travel only in
        // the query string.
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        String url = "https://api.shop.example/idcard/idcard_list.html?userId=" + userId + "&token=" + token;
        VolleyRequest.JSONRequestPost(TAG_IDCARD_LIST, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
    }

    /**
     * 删除身份证
     */
    private void deleteIDCard(int id) {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        String url = "https://api.shop.example/idcard/delete_idcard.html?userId=" + userId + "&token=" + token + "&s=1&id=" + id;
        VolleyRequest.JSONRequestPost(TAG_DEL_IDCARD, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
    }

    /**
     * 选择默认身份证
     */
    private void defaultIDCard(int id) {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        String url = "https://api.shop.example/idcard/default_idcard.html?userId=" + userId + "&token=" + token + "&s=1&id=" + id;
        VolleyRequest.JSONRequestPost(TAG_DEFAULT_IDCARD, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
    }


    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // All three branches share one rule: the response's code must equal "success", otherwise
        // its message is shown as a toast and the list is left as is.
        if (TAG_IDCARD_LIST.equals(task_name)) {// 获取身份证信息
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String idCardString = jsonObject.getString("model");
                idCards.clear();
                idCards = JSON.parseArray(idCardString, IDCard.class);
                // Falls back to an empty list so later code never sees null.
                if (idCards == null)
                    idCards = new ArrayList<>();
                if (idCards != null && idCards.size() != 0)
                    mAdapter.add(idCards);
            }
        } else if (TAG_DEL_IDCARD.equals(task_name)) {// 删除身份证
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                // The server replies with the id of the card that is default after the delete; for
                // example, with cards 5 (default), 7 and 9, deleting 5 and getting back 7 removes
                // row 5 and flags 7.
                int defId = jsonObject.getIntValue("model");
                refrushCheckID(defId);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else if (TAG_DEFAULT_IDCARD.equals(task_name)) {// 更改默认身份证
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                // With no rows there is nothing to re-flag.
                if (mAdapter.getCount() == 0) {

                } else
                    refrushCheckID(checkId);
            }
        }
    }

    // 刷新确定的id列表
    private void refrushCheckID(int defId) {
        // Removes the card last passed to onDelete, then sets isDefault to 1 on the card whose id
        // equals defId and 0 on every other row.
        mAdapter.remove(mDelIDCard);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            IDCard idCard = mAdapter.getItem(i);
            if (idCard.getId() == defId)
                idCard.setIsDefault(1);
            else {
                idCard.setIsDefault(0);
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled add or edit leaves the list untouched.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    IDCard idCard = (IDCard) bundle.get(PARAM_IDCARD);
                    boolean isEdit = (boolean) bundle.get(PARAM_ISEDIT);
                    // An edit returns a new IDCard object, so the old row is removed and the
                    // returned card is added in its place.
                    if (isEdit) {//如果是修改，就将原来的删除
                        mAdapter.remove(mEditIDCard);
                    }
                    mAdapter.add(idCard);
                    // The first card in an otherwise empty list is made default both on the server
                    // and locally, with checkId set so the response re-flags it.
                    if (mAdapter.getCount() == 1) {
                        checkId = idCard.getId();
                        defaultIDCard(idCard.getId());
                        idCard.setIsDefault(1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending requests from calling back into this finished activity.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }
}
