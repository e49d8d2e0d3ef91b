/*
 * Creates or edits a delivery address. The screen combines text fields with a province, city and
 * district picker built from a locally loaded list, and it saves through Volley POST requests.
 * onCreate reads "op" and "addsId" from the intent, loads the provinces and builds the views. In
 * edit mode with a nonblank id, it also requests the stored address, and requestCompleted fills
 * the form from that reply. Picking a province fills the city list, and picking a city fills the
 * district list. The chosen ids are kept in provinceId, cityId and countyId. Save validates the
 * input, disables its button and posts. A failure re-enables the button; a success closes the
 * screen.
 */
package com.tordetra.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.AddsCitysAdapter;
import com.tordetra.adapter.AddsDistrictsAdapter;
import com.tordetra.adapter.AddsProvincesAdapter;
import com.tordetra.bean.AddressInfo;
import com.tordetra.bean.AddsCity;
import com.tordetra.bean.AddsDistrict;
import com.tordetra.bean.AddsProvince;
import com.tordetra.contents.TaskName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AddAddsActivity extends BaseActivity implements View.OnClickListener, ISupportVolley {
	private ImageView goBack;
	private MyTextView saveBtn;
	private MyTextView addsTitleTv; //收货地址页title
	private MyEditText addsNameEdit;
	private MyEditText addPhoneEdit;
	private MyEditText addCityCodeEdit;
	private MyEditText addsDescEdit; //详细
	private ImageView selectAddsBtn;//选择为默认
	private ImageView unSelectAddsBtn; //选择为默认
	private Button cancelBtn;
	private RequestQueue mRequestQueue;
	/**
	 * All three lists sit inside addsLayout, and onClick makes at most one of them visible at a
	 * time.
	 */
	private ListView addsProvincesListView,addsDistrictsListView,addsCitysListView;
	private AddsProvincesAdapter provincesAdapter;
	private AddsCitysAdapter citysAdapter;
	private AddsDistrictsAdapter districtsAdapter;
	/**
	 * provinces is filled once in onCreate. citys and districts are refilled in place by the
	 * item-click handlers and are passed to their adapters when the city or district list opens.
	 */
	private ArrayList<AddsProvince> provinces;
	private ArrayList<AddsCity> citys;
	private ArrayList<AddsDistrict> districts;
	private RelativeLayout provinceBtn;
	private RelativeLayout cityBtn;
	private RelativeLayout districtBtn;
	private RelativeLayout addsLayout;
	private MyTextView provinceTv;
	private MyTextView cityTv;
	private MyTextView districtTv;
	private String fileName = "addressDetail.json";
	private String addsTag = "provinces"; //记录当前细分的地址信息
	private String op = "add"; //add or edit
	private String addsId = ""; //编辑地址id
	
	/**
	 * An empty string or null means "not chosen". The save handler refuses to submit while any of
	 * these three ids is in that state.
	 */
	private String provinceId; //省id
	private String cityId; //市id
	private String countyId; //区id
	/**
	 * This value is sent as is. The two check icons flip it between "1" and "0", and a loaded
	 * address overwrites it.
	 */
	private String isDefault = "1"; //是否默认

	/**
	 * These four fields are copied from the edit fields on save, or from the server record when
	 * editing.
	 */
	private String userName; //姓名
	private String userMobile; //电话
	private String postCode; //邮编
	private String detail; //详细地址
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_adds_activity);
       
        // This queue carries both the load and the save requests, and onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(this);
        
        // Bundle.getString returns null for a missing key. In that case op becomes null, no title
        // is set and no address is loaded.
        Bundle data = getIntent().getExtras();
		if (data != null) {
			op =  data.getString("op");
			addsId = data.getString("addsId");
		}
		
		provinces = new ArrayList<AddsProvince>();
		citys = new ArrayList<AddsCity>();
		districts = new ArrayList<AddsDistrict>();
		
		// A null or empty result leaves provinces empty, so the province list shows nothing to
		// pick.
		List<AddsProvince> addList = FileUtils.getAddress(this);
		if(addList != null && addList.size() != 0){
			if(!provinces.isEmpty()){
				provinces.clear();
			}
			provinces.addAll(addList);
		}
		
		initView();
		// Only edit mode with a nonblank id loads a stored record. Add mode starts with a blank
		// form and the ids unset.
		if (addsId != null && !"".equals(addsId) && "edit".equals(op)) {
			getAddInfo(addsId);
		}
	}

	
	
	/**
	 * The id travels in the query string and the JSON body is built from an empty map. The reply
	 * arrives in requestCompleted under ADDS_INFO.
	 */
	private void getAddInfo(String addsId) {
		TreeMap<String, String> map = new TreeMap<String,String>();
		VolleyRequest.JSONRequestPost(TaskName.ADDS_INFO,
        		mRequestQueue,
        		"https://api.shop.example/user_address_detail.html?id=" + addsId,
        		ChangeUtil.Map2Json(map),
        		AddAddsActivity.this);
	}
	
	/**
	 * onClick has already checked that every user field and every id is nonblank. op is whatever
	 * the intent supplied, "add" by default. String.valueOf turns a null addsId into the text
	 * "null". The user id and token come from the inherited session.
	 */
	private void addAdds() {
		TreeMap<String, String> map = new TreeMap<String,String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		
		map.put("op", op);
		map.put("s", "1");
		map.put("id", String.valueOf(addsId));
		map.put("userId", userId);
		map.put("token",token);
		map.put("userName",userName);
		map.put("userMobile", userMobile);
		map.put("postCode", postCode);
		map.put("isDefault",isDefault);
		map.put("province", provinceId);
		map.put("city", cityId);
		map.put("county", countyId);
		map.put("detail", detail);
		
		// The reply arrives in requestCompleted under SAVE_ADDS, and a transport failure arrives
		// in requestEndedWithError.
		VolleyRequest.StringRequestPost(TaskName.SAVE_ADDS, mRequestQueue,
				"https://api.shop.example/save_user_address.html",
				ChangeUtil.Map2Json(map),
				AddAddsActivity.this);
	}



	/**
	 * This must run after provinces is filled, because the province adapter receives that list
	 * here. The city and district adapters start empty and get their items only when their buttons
	 * open them.
	 */
	private void initView() {
		provincesAdapter = new AddsProvincesAdapter(this, R.layout.address_item);
		citysAdapter = new AddsCitysAdapter(this, R.layout.address_item);
		districtsAdapter = new AddsDistrictsAdapter(this, R.layout.address_item);
		
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		addsTitleTv = (MyTextView) findViewById(R.id.adds_title_tv);
		// Any other op, including null, leaves the title the layout provides.
		if ("add".equals(op)) {
			addsTitleTv.setText("新建地址");
		}else if ("edit".equals(op)) {
			addsTitleTv.setText("编辑地址");
		}
		saveBtn = (MyTextView) findViewById(R.id.adds_save);
		saveBtn.setOnClickListener(this);
		
		addsNameEdit = (MyEditText) findViewById(R.id.adds_name);
		addPhoneEdit = (MyEditText) findViewById(R.id.adds_phone);
		addCityCodeEdit = (MyEditText) findViewById(R.id.adds_city_code);
		provinceBtn = (RelativeLayout) findViewById(R.id.adds_province_btn);
		provinceBtn.setOnClickListener(this);
		cityBtn = (RelativeLayout) findViewById(R.id.adds_city_btn);
		cityBtn.setOnClickListener(this);
		districtBtn = (RelativeLayout) findViewById(R.id.adds_district_btn);
		districtBtn.setOnClickListener(this);
		
		provinceTv = (MyTextView) findViewById(R.id.province_tv);
		cityTv = (MyTextView) findViewById(R.id.city_tv);
		districtTv = (MyTextView) findViewById(R.id.district_tv);
		
		addsDescEdit = (MyEditText) findViewById(R.id.adds_desc_edit);
		
		selectAddsBtn = (ImageView) findViewById(R.id.select_adds_icon);
		selectAddsBtn.setOnClickListener(this);
		unSelectAddsBtn = (ImageView) findViewById(R.id.unselect_adds_icon);
		unSelectAddsBtn.setOnClickListener(this);
		
		addsLayout = (RelativeLayout) findViewById(R.id.adds_list_layout);
		
		addsProvincesListView = (ListView) findViewById(R.id.adds_provinces_list_view);
		addsCitysListView = (ListView) findViewById(R.id.adds_citys_list_view);
		addsDistrictsListView = (ListView) findViewById(R.id.adds_districts_list_view);
		addsProvincesListView.setAdapter(provincesAdapter);
		provincesAdapter.setItems(provinces);
		provincesAdapter.notifyDataSetChanged();
		addsCitysListView.setAdapter(citysAdapter);
		addsDistrictsListView.setAdapter(districtsAdapter);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		
		// Choosing a province resets everything below it. The city and district labels go back to
		// their grey placeholders and their ids go back to "". This forces both to be picked again
		// before save passes.
		addsProvincesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = provinces.get(position).getName();
				// Labels keep at most three characters: a five-character name shows only its first
				// three, and a name of three or fewer shows whole.
				if(name.length() > 3){
					name = name.substring(0, 3);
				}
				provinceTv.setText(name);
				provinceTv.setTextColor(getResources().getColor(R.color.black_333333));
				cityTv.setText("市");
				cityTv.setTextColor(getResources().getColor(R.color.grey_999999));
				districtTv.setText("行政区");
				districtTv.setTextColor(getResources().getColor(R.color.grey_999999));
				
				provinceId = String.valueOf(provinces.get(position).getId());
				cityId = "";
				countyId = "";
				if(!citys.isEmpty()){
					citys.clear();
				}
				// The district list is emptied here and is refilled only when a city is picked.
				citys.addAll(provinces.get(position).getChilds());
				if(!districts.isEmpty()){
					districts.clear();
				}
				addsLayout.setVisibility(View.GONE);
			}
		});
		// Choosing a city fills districts from that city's children and clears any earlier
		// district choice.
		addsCitysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = citys.get(position).getName();
				if(name.length() > 3){
					name = name.substring(0, 3);
				}
				cityTv.setText(name);
				cityTv.setTextColor(getResources().getColor(R.color.black_333333));
				cityId = String.valueOf(citys.get(position).getId());
				countyId = "";
				
				if(!districts.isEmpty()){
					districts.clear();
				}
				districts.addAll(citys.get(position).getChilds());
				districtTv.setText("行政区");
				districtTv.setTextColor(getResources().getColor(R.color.grey_999999));
				addsLayout.setVisibility(View.GONE);
			}
		});
		
		// Picking a district is the last step. It sets countyId and closes the panel without
		// touching the other levels.
		addsDistrictsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = districts.get(position).getName();
				if(name.length() > 3){
					name = name.substring(0, 3);
				}
				districtTv.setText(name);
				districtTv.setTextColor(getResources().getColor(R.color.black_333333));
				countyId = String.valueOf(districts.get(position).getId());
				addsLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The handler works out which control was clicked by comparing the view with the stored field
	 * references.
	 */
	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			userName = addsNameEdit.getText().toString().trim();
			userMobile = addPhoneEdit.getText().toString().trim();
			postCode = addCityCodeEdit.getText().toString().trim();
			detail = addsDescEdit.getText().toString().trim();
			// The checks run in form order, and the first empty value shows its message and
			// returns with the button still enabled. Because of trim, a field holding only spaces
			// counts as empty.
			if (userName == null || "".equals(userName)) {
				Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (userMobile == null || "".equals(userMobile)) {
				Toast.makeText(this, "请填写收货人电话", Toast.LENGTH_SHORT).show();
				return;
			}
			if (postCode == null || "".equals(postCode)) {
				Toast.makeText(this, "请填写收货人邮编", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (provinceId == null || "".equals(provinceId)) {
				Toast.makeText(this, "请选择收货人所在省份", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cityId == null || "".equals(cityId)) {
				Toast.makeText(this, "请选择收货人所在城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if (countyId == null || "".equals(countyId)) {
				Toast.makeText(this, "请选择收货人所在行政区", Toast.LENGTH_SHORT).show();
				return;
			}
			if (detail == null || "".equals(detail)) {
				Toast.makeText(this, "请填写收货人详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The button stays disabled until a reply or an error comes back, which keeps repeated
			// taps from sending duplicate saves.
			saveBtn.setEnabled(false);
			addAdds();
		}else if (v == provinceBtn) {
			// peekDecorView can be null before the window is set up, so the keyboard is hidden
			// only when a window token is available.
			View view = getWindow().peekDecorView();
			if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
			0);
			}
			addsLayout.setVisibility(View.VISIBLE);
			addsProvincesListView.setVisibility(View.VISIBLE);
			addsCitysListView.setVisibility(View.GONE);
			addsDistrictsListView.setVisibility(View.GONE);
			addsTag = "provinces";
		}else if (v == cityBtn) {
			// citys is empty until a province is picked in this session. Loading an existing
			// address sets the labels and ids but not this list, so the city picker stays shut
			// until a province is chosen again.
			if (citys.size() == 0) {
				return;
			}
			View view = getWindow().peekDecorView();
			if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
			0);
			}
			addsLayout.setVisibility(View.VISIBLE);
			addsProvincesListView.setVisibility(View.GONE);
			addsCitysListView.setVisibility(View.VISIBLE);
			addsDistrictsListView.setVisibility(View.GONE);
			addsTag = "citys";
			citysAdapter.setItems(citys);
			citysAdapter.notifyDataSetChanged();
		}else if (v == districtBtn) {
			// districts is likewise empty until a city is picked, so this button does nothing
			// before then.
			if (districts.size() == 0) {
				return;
			}
			View view = getWindow().peekDecorView();
			if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
			0);
			}
			addsLayout.setVisibility(View.VISIBLE);
			addsProvincesListView.setVisibility(View.GONE);
			addsCitysListView.setVisibility(View.GONE);
			addsDistrictsListView.setVisibility(View.VISIBLE);
			addsTag = "citys";
			districtsAdapter.setItems(districts);
			districtsAdapter.notifyDataSetChanged();
		}else if (v == selectAddsBtn) {
			unSelectAddsBtn.setVisibility(View.VISIBLE);
			selectAddsBtn.setVisibility(View.INVISIBLE);
			isDefault = "0";
		}else if (v == unSelectAddsBtn) {
			unSelectAddsBtn.setVisibility(View.INVISIBLE);
			selectAddsBtn.setVisibility(View.VISIBLE);
			isDefault = "1";
		}else if (v == cancelBtn) {
			addsLayout.setVisibility(View.GONE);
		}else if (v == goBack) {
			finish();
		}
	}



	@Override
	public void requestStarted(String task_name) {
		
	}



	/**
	 * Both replies are JSON objects with "code" and "message" fields. Any code other than
	 * "success" shows the message.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.SAVE_ADDS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(this, message,
						Toast.LENGTH_SHORT).show();
				// 保存失败时允许再次提交
				saveBtn.setEnabled(true);
				return;
			}
			
			Toast.makeText(this, "保存成功",
					Toast.LENGTH_SHORT).show();
			
			// Only a successful save closes the screen. The button stays disabled until then, so
			// no further submit can slip in.
			finish();
		}
		
		if (TaskName.ADDS_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(this, message,
						Toast.LENGTH_SHORT).show();
				
			}else{
				// The record sits under "model". If it parses to null, the form is left as it was.
				String addsInfoString = json.getString("model");
				AddressInfo info = JSON.parseObject(addsInfoString, AddressInfo.class);
				if (info != null) {
					userName = info.getUserName();
					userMobile = info.getUserMobile();
					postCode = info.getPostCode();
					detail = info.getDetail();
					
					addsNameEdit.setText(userName);
					addPhoneEdit.setText(userMobile);
					addCityCodeEdit.setText(postCode);
					addsDescEdit.setText(detail);
					
					// Copying the ids from the record lets an unchanged edit pass the save checks
					// without any picking.
					provinceId = String.valueOf(info.getProvince());
					cityId = String.valueOf(info.getCity());
					countyId = String.valueOf(info.getCounty());
					
					isDefault = String.valueOf(info.getIsDefault());
					
					if ("1".equals(isDefault)) {
						unSelectAddsBtn.setVisibility(View.INVISIBLE);
						selectAddsBtn.setVisibility(View.VISIBLE);
					}else{
						unSelectAddsBtn.setVisibility(View.VISIBLE);
						selectAddsBtn.setVisibility(View.INVISIBLE);
					}
					
					// This nested search turns the stored ids into the names shown on the labels.
					// The local citys here is the province's own child list, not the field, so the
					// picker lists stay empty. An id with no match leaves its label at the
					// placeholder while the id itself stays set.
					for (int p = 0; p < provinces.size(); p++) {
						AddsProvince pro = provinces.get(p);
						if (info.getProvince() == pro.getId()) {
							String name = pro.getName();
							if(name.length() > 3){
								name = name.substring(0, 3);
							}
							provinceTv.setText(name);
							
							ArrayList<AddsCity> citys = pro.getChilds();
							for (int c = 0; c < citys.size(); c++) {
								AddsCity city = citys.get(c);
								if (city.getId() == info.getCity()) {
									String cityName = city.getName();
									if(cityName.length() > 3){
										cityName = cityName.substring(0, 3);
									}
									cityTv.setText(cityName);
									ArrayList<AddsDistrict> countys = city.getChilds();
									for (int d = 0; d < countys.size(); d++) {
										AddsDistrict dis = countys.get(d);
										if (dis.getId() == info.getCounty()) {
											String disName = dis.getName();
											if(disName.length() > 3){
												disName = disName.substring(0, 3);
											}
											districtTv.setText(disName);
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
	}



	/**
	 * Only a failed save needs handling here, to re-enable the button; a failed load leaves the
	 * form blank with no message.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (TaskName.SAVE_ADDS.equals(task_name)) {
			saveBtn.setEnabled(true);
		}
	}

	/**
	 * The queue is stopped before the activity is torn down, which ends the request work started
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

}
