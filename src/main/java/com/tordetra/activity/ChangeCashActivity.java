/*
 * Shows and edits the signed-in user's bank account details: name, ID number, bank, branch,
 * account number, and the bank's province and city. onCreate binds the views and loads the
 * province tree from FileUtils.getAddress, then initData wires the two list adapters and sends a
 * "cash_info" request. That reply fills the form and turns the stored province and city ids into
 * names. Province and city are picked from an overlay holding two lists, and choosing a province
 * rebuilds the shared citys list, so a province has to come before a city. Saving sends the typed
 * fields with the held provinceId and cityId as "update_cashinfo", and both replies return through
 * requestCompleted, told apart by task name.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.talbetra.util.FileUtils;
import com.talbetra.util.ISupportVolley;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.AddsCitysAdapter;
import com.tordetra.adapter.AddsProvincesAdapter;
import com.tordetra.bean.AddsCity;
import com.tordetra.bean.AddsProvince;
import com.tordetra.bean.CashInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as its own ISupportVolley callback: each request passes this, and requestCompleted picks
 * the branch from the task name string.
 */
public class ChangeCashActivity extends BaseActivity implements ISupportVolley {

    /**
     * Created in initView and stopped in onDestroy, and shared by both requests this screen sends.
     */
    private RequestQueue mRequestQueue;

    private EditText mEt_name;
    private EditText mEt_sfz_num;
    private EditText mEt_bank_name;
    private EditText mEt_subbranch_name;
    private EditText mEt_bank_num;
    private Button mBt_save;

    private ListView addsProvincesListView;
    private ListView addsCitysListView;

    private Button mBt_cancle;
    private ImageView mIv_back;
    private RelativeLayout mRl_province;
    private RelativeLayout mRl_city;

    private MyTextView provinceTv;
    private MyTextView cityTv;

    /**
     * provinces is filled once in initView from the local address data. citys holds the children
     * of a single province and is rewritten on each province pick and when the server reply is
     * matched.
     */
    private ArrayList<AddsProvince> provinces;
    private ArrayList<AddsCity> citys;

    private AddsProvincesAdapter provincesAdapter;
    private AddsCitysAdapter citysAdapter;

    /**
     * Set to "provinces" or "citys" by addProvince and addCity, to match the list the overlay last
     * showed.
     */
    private String addsTag = "provinces";
    /**
     * Overlay holding both lists. It is shown by the two selector rows and hidden by a pick or by
     * the cancel button.
     */
    private RelativeLayout addsLayout;

    /**
     * Ids are kept as strings for the update request. They start null and are set from the server
     * reply or a list pick, and cityId becomes an empty string whenever a new province is chosen.
     */
    private String provinceId;
    private String cityId;


    public static void start(Context context) {
        Intent starter = new Intent(context, ChangeCashActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_change_cash);

        initView();
        initData();

    }

    private void initView() {
        mRequestQueue = Volley.newRequestQueue(this);

        provinces = new ArrayList<>();
        citys = new ArrayList<>();

        // If the address data is null or empty, provinces stays empty, so the province list shows
        // nothing and no city can ever be picked.
        List<com.tordetra.bean.AddsProvince> addList = FileUtils.getAddress(this);
        if (addList != null && addList.size() != 0) {
            if (!provinces.isEmpty()) {
                provinces.clear();
            }
            provinces.addAll(addList);
        }

        mEt_name = bindView(R.id.et_sfz_name);
        mEt_sfz_num = bindView(R.id.et_sfz_num);
        mEt_bank_name = bindView(R.id.et_bank_name);
        mEt_subbranch_name = bindView(R.id.et_subbranch_name);
        mEt_bank_num = bindView(R.id.et_bank_num);

        addsLayout = bindView(R.id.adds_list_layout);
        addsProvincesListView = bindView(R.id.adds_provinces_list_view);
        addsCitysListView = bindView(R.id.adds_citys_list_view);

        provinceTv = bindView(R.id.province_tv);
        cityTv = bindView(R.id.city_tv);

        // These five views are the ones handled by id in onClick's switch. The fields and labels
        // above are read or set directly.
        mBt_save = bindViewWithClick(R.id.bt_save);
        mIv_back = bindViewWithClick(R.id.go_back);
        mRl_province = bindViewWithClick(R.id.adds_province_btn);
        mRl_city = bindViewWithClick(R.id.adds_city_btn);
        mBt_cancle = bindViewWithClick(R.id.cancel_btn);
    }

    private void initData() {

        // This only queues the request. The reply comes later through requestCompleted, by which
        // point the adapters below are set and provinces, which the reply handler searches, is
        // already filled.
        getCashInfo();

        provincesAdapter = new AddsProvincesAdapter(this, R
                .layout.address_item);
        citysAdapter = new AddsCitysAdapter(this, R.layout.address_item);

        addsProvincesListView.setAdapter(provincesAdapter);
        provincesAdapter.setItems(provinces);
        provincesAdapter.notifyDataSetChanged();


        // The city adapter gets its items only when addCity opens the list, because citys changes
        // with every province choice.
        addsCitysListView.setAdapter(citysAdapter);

        addsProvincesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // show at most three characters of the name
                String name = provinces.get(position).getName();
                if (name.length() > 3) {
                    name = name.substring(0, 3);
                }
                provinceTv.setText(name);
                provinceTv.setTextColor(getResources().getColor(R.color
                        .black_333333));
                // A new province makes any earlier city invalid, so the label goes back to its
                // grey placeholder and cityId is emptied. Saving before picking a city then sends
                // an empty bankCity.
                cityTv.setText("市");
                cityTv.setTextColor(getResources().getColor(R.color
                        .grey_999999));
                provinceId = String.valueOf(provinces.get(position).getId());
                cityId = "";
                if (!citys.isEmpty()) {
                    citys.clear();
                }
                // citys is rebuilt from the chosen province's children, and addCity later hands
                // this list to the city adapter.
                citys.addAll(provinces.get(position).getChilds());
                addsLayout.setVisibility(View.GONE);

            }
        });
        addsCitysListView.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // position indexes citys, which holds the children of the province picked last or
                // matched from the server reply.
                String name = citys.get(position).getName();
                if (name.length() > 3) {
                    name = name.substring(0, 3);
                }
                cityTv.setText(name);
                cityTv.setTextColor(getResources()
                        .getColor(R.color
                                .black_333333));
                // Only cityId changes here; provinceId stays the one from the province pick or the
                // server reply.
                cityId = String.valueOf(citys.get(position).getId());
                addsLayout.setVisibility(View.GONE);
            }
        });
    }


    private void getCashInfo() {
        // The map stays empty, so the JSON body carries nothing; userId and token travel in the
        // query string instead.
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        VolleyRequest.JSONRequestPost("cash_info", mRequestQueue,
                "https://api.shop.example/user/get_cash_info.html?" + "userId=" + userId + "&token=" + token, ChangeUtil.Map2Json
                (map), this);
    }


    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Replies are JSON with code, message and, on success, model. Any code other than
        // "success" only shows the message.
        if ("cash_info".equals(task_name)) {
            JSONObject result = JSON.parseObject(params.toString());
            String code = result.getString("code");
            String message = result.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String cashInfoString = result.getString("model");
                // model is a JSON string parsed into CashInfo. If it parses to null, the form is
                // left as it was.
                CashInfo cashInfo = JSON.parseObject(cashInfoString, CashInfo.class);
                if (cashInfo != null) {
                    mEt_name.setText(cashInfo.getName());
                    mEt_sfz_num.setText(cashInfo.getIdentityId());
                    mEt_bank_name.setText(cashInfo.getBankName());
                    mEt_subbranch_name.setText(cashInfo.getBranchName());
                    mEt_bank_num.setText(cashInfo.getAccountNum());
                    // The server's ids replace the held ones, so saving without touching either
                    // selector sends them back unchanged.
                    provinceId = cashInfo.getBankProvince();
                    cityId = cashInfo.getBankCity();

                    // find the saved province and city and show their names
                    for (int p = 0; p < provinces.size(); p++) {
                        AddsProvince pro = provinces.get(p);

                        String provinceId = cashInfo.getBankProvince();
                        // Ids are compared as strings, so a province whose numeric id is 11
                        // matches a stored "11". On a match, citys is replaced with that
                        // province's children so the city selector works without a new province
                        // pick.
                        if (String.valueOf(pro.getId()).equals(provinceId)) {
                            String name = pro.getName();
                            if (name.length() > 3) {
                                name = name.substring(0, 3);
                            }
                            provinceTv.setText(name);
                            citys.clear();
                            citys.addAll(pro.getChilds());
                            // The city search runs only inside the matched province. If no child
                            // id matches, the city label keeps its current text.
                            for (int c = 0; c < citys.size(); c++) {
                                AddsCity city = citys.get(c);
                                String cityId = cashInfo.getBankCity();
                                if (String.valueOf(city.getId()).equals(cityId)){
                                    String cityName = city.getName();
                                    if (cityName.length() > 3) {
                                        cityName = cityName.substring(0, 3);
                                    }
                                    cityTv.setText(cityName);

                                }

                            }
                        }
                    }
                }
            }
        } else if ("update_cashinfo".equals(task_name)) {

            // Save result: a failure shows the server's message and success shows a fixed toast.
            // The form stays as typed in both cases.
            JSONObject result = JSON.parseObject(params.toString());
            String code = result.getString("code");
            String message = result.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Network errors get no handling here, so a failed load leaves the form as it is and a failed
     * save shows nothing.
     */
    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_btn:
                addsLayout.setVisibility(View.GONE);
                break;
            case R.id.go_back:
                finish();
                break;
            case R.id.bt_save:

                String name = mEt_name.getText().toString().trim();
                String accountNum = mEt_bank_num.getText().toString().trim() ;
                String identityId = mEt_sfz_num.getText().toString().trim();
                String bankName = mEt_bank_name.getText().toString().trim();
                String branchName = mEt_subbranch_name.getText().toString().trim() ;

                // No field is checked before sending. Empty strings, and a null provinceId or
                // cityId when nothing was loaded or picked, go to updateCashInfo as they are, with
                // "1" as mode.
                updateCashInfo("1",accountNum,name,identityId,provinceId,cityId,bankName,branchName);
                break;
            case R.id.adds_province_btn:
                addProvince();
                break;
            case R.id.adds_city_btn:
                addCity();
                break;
            default:
                break;
        }
    }

    private void addCity() {
        // With no province picked or loaded, citys is empty and a tap on the city row does
        // nothing.
        if (citys.size() != 0) {
            // peekDecorView returns null if the window has no decor view yet, hence the check. The
            // keyboard is hidden so it does not cover the overlay.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            addsLayout.setVisibility(View.VISIBLE);
            addsProvincesListView.setVisibility(View.GONE);
            addsCitysListView.setVisibility(View.VISIBLE);
            addsTag = "citys";
            citysAdapter.setItems(citys);
            citysAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Unlike addCity this always opens the overlay, since the province list was given its items
     * once in initData.
     */
    private void addProvince() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        addsLayout.setVisibility(View.VISIBLE);
        addsProvincesListView.setVisibility(View.VISIBLE);
        addsCitysListView.setVisibility(View.GONE);
        addsTag = "provinces";
    }

    private void updateCashInfo(String mode,String accountNum,String name
      , String identityId, String bankProvince, String bankCity
      , String bankName, String branchName) {

        // Every value, userId and token included, goes in the JSON body. A TreeMap accepts null
        // values, so an unset bankProvince or bankCity is stored as null rather than failing.
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String token = session.getToken();
        map.put("userId", String.valueOf(userId));
        map.put("token", token);
        map.put("mode", mode);
        map.put("accountNum", accountNum);
        map.put("name", name);
        map.put("identityId", identityId);
        map.put("bankProvince", bankProvince);
        map.put("bankCity", bankCity);
        map.put("bankName", bankName);
        map.put("branchName", branchName);
        // Sent as a string request under "update_cashinfo", and its reply is matched in
        // requestCompleted.
        VolleyRequest.StringRequestPost("update_cashinfo", mRequestQueue,
          "https://api.shop.example/user/update_cash_info.html", ChangeUtil.Map2Json(map), this);
    }



    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not sent after the
        // screen is gone.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }
}
