/*
 * Shows shipping details for one order: a header with item count, delivery status, carrier,
 * tracking number and carrier phone, above a pull-to-refresh list of tracking entries. The order
 * number comes from the "orderNum" extra, and onCreate sends the logistics request once the views
 * exist; each pull-down sends it again. The reply, matched by TaskName.EMS_INFO, fills the header
 * and rebuilds emsTracks, which the adapter displays. Tapping the header phone, or an adapter row
 * that calls callPhone, opens the dialer.
 */
package com.tordetra.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.talbetra.util.ImageLoader;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.OrderEmsListAdapter;
import com.tordetra.bean.EmsInfo;
import com.tordetra.bean.EmsTrack;
import com.tordetra.contents.TaskName;

import java.util.ArrayList;
import java.util.TreeMap;

public class OrderEmsInfoActivity extends BaseActivity implements View.OnClickListener, ISupportVolley, OrderEmsListAdapter.EmsCallBack {

	/**
	 * Reference to this screen, used as the context for the adapter and image loader and to finish
	 * it.
	 */
	private OrderEmsInfoActivity mActivity;

	private ImageView goBack;
	
	private PullToRefreshListView emsListView;
	private OrderEmsListAdapter adapter;
	
	private ImageView emsInfoHeadImg;
	private MyTextView emsInfoHeadNumTv;
	private MyTextView emsInfoHeadStyleTv;
	private MyTextView emsInfoHeadCompTv;
	private MyTextView emsInfoHeadCodeTv;
	private MyTextView emsInfoHeadCompPhoneTv;
	
	/**
	 * Stays empty when the intent has no extras, and is sent as it is.
	 */
	private String orderNum = "";
	
	/**
	 * Holds the tracking entries handed to the adapter after each reply.
	 */
	private ArrayList<EmsTrack> emsTracks;
	
	//请求队列
	public static RequestQueue mRequestQueue;
	
	/**
	 * False marks a reload, whose reply replaces emsTracks; true makes the reply append instead.
	 */
	private boolean isPullUp = false;
	/**
	 * Set when an appending reply brings fewer than 10 tracks; a reload resets it to false.
	 */
	private boolean notContinue = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_ems_info_activity);
		
		// The queue is static and built from the application context, so later instances of this
		// screen reuse the first one.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mActivity = this;
		
		Bundle b = getIntent().getExtras();
		if(b != null)
			orderNum = b.getString("orderNum");
			
		emsTracks = new ArrayList<EmsTrack>();
		
        // initView must run first, because the reply handler writes to the header views and
        // adapter it creates.
        initView();
        getEmsInfo(orderNum);
	}
	
	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		adapter = new OrderEmsListAdapter(mActivity,this,R.layout.ems_info_list_item);

		// Inflated on its own, then added to the list as its first row.
		View head = getLayoutInflater().inflate(R.layout.ems_info_head, null);

		//绑定
		emsInfoHeadImg = (ImageView)head.findViewById(R.id.ems_info_image);
		emsInfoHeadNumTv = (MyTextView)head.findViewById(R.id.ems_info_num);
		emsInfoHeadStyleTv = (MyTextView)head.findViewById(R.id.ems_info_style);
		emsInfoHeadCompTv = (MyTextView)head.findViewById(R.id.ems_info_comp);
		emsInfoHeadCodeTv = (MyTextView)head.findViewById(R.id.ems_info_code);
		emsInfoHeadCompPhoneTv = (MyTextView)head.findViewById(R.id.ems_info_comp_phone);
		
		emsInfoHeadCompPhoneTv.setOnClickListener(this);
		
		emsListView = (PullToRefreshListView)findViewById(R.id.order_ems_list_view);
		emsListView.setFocusable(false);
		emsListView.getRefreshableView().setAdapter(adapter);
		emsListView.getRefreshableView().addHeaderView(head);

		emsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads the full track list.
				isPullUp = false;
				getEmsInfo(orderNum);
			}
		});
	}
	
	private void getEmsInfo(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// The body is a JSON map of userId and orderNum, posted to the logistics endpoint.
		map.put("userId", String.valueOf(session.getUserId()));
		map.put("orderNum", orderNum);
		VolleyRequest.StringRequestPost(TaskName.EMS_INFO, mRequestQueue, 
				"https://api.store.example/logistics_detail.html", 
				ChangeUtil.Map2Json(map), this);
		
		
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {

		if(TaskName.EMS_INFO.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// On failure the server message is shown and the refresh ends; the header and list
			// keep their previous contents.
			if(!"success".equals(code)){
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				emsListView.onRefreshComplete();
			}else{
				String emsString = json.getString("model");
				EmsInfo emsInfo = JSON.parseObject(emsString, EmsInfo.class);
				String imagespath = emsInfo.getImage();
                ImageLoader imgLoader = new ImageLoader(mActivity);
                if (imagespath != null) {
                    try {
                        // Web URLs and content URIs load through different ImageLoader calls; any
                        // other path leaves the image unchanged, and load errors are only printed.
                        if (imagespath.startsWith("http")) {
                            imgLoader.loadImage(imagespath, emsInfoHeadImg, true, false, true);
                        } else if (imagespath.startsWith("content")) {
                            imgLoader.loadImageByUriStream(imagespath,
                                    emsInfoHeadImg, false, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A count of 3 shows "3件商品".
                emsInfoHeadNumTv.setText(emsInfo.getCount()+"件商品");
                int status = emsInfo.getStatus();
                // Statuses 1 to 3 get labels; any other value leaves the previous text in place.
                if(status == 1){
                	emsInfoHeadStyleTv.setText("已发货");
                }else if(status == 2){
                	emsInfoHeadStyleTv.setText("快递中");
                }else if(status == 3){
                	emsInfoHeadStyleTv.setText("已签收");
                }
                emsInfoHeadCompTv.setText(emsInfo.getCompanyName());
                emsInfoHeadCodeTv.setText(emsInfo.getLogisNum());
                emsInfoHeadCompPhoneTv.setText(emsInfo.getCompanyMobile());
                ArrayList<EmsTrack> emsTrackList = emsInfo.getTracks();
                if(!isPullUp){
                	notContinue = false;
                	emsTracks.clear();
                }else{
                	if(emsTrackList != null){
                		if(emsTrackList.size() < 10){
                			notContinue = true;
                		}                		
                	}
                }
                // A null or empty track list adds nothing, yet the adapter is still refreshed, so
                // a reload with no tracks shows an empty list.
                if(emsTrackList != null && emsTrackList.size() > 0){
    				emsTracks.addAll(emsTrackList);	
                }
                adapter.setItems(emsTracks);
				adapter.notifyDataSetChanged();
				emsListView.onRefreshComplete();
			}
			
		}
		
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	/*
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
    @Override
    public void onClick(View v) {
    	if (v == goBack) {
            mActivity.finish();
        }else if (v == emsInfoHeadCompPhoneTv) {
        	String phone = emsInfoHeadCompPhoneTv.getText().toString();
        	Intent intent = new Intent(Intent.ACTION_DIAL);
        	Uri data = Uri.parse("tel:" + phone);
        	intent.setData(data);
        	startActivity(intent);
        }
    }
    
	@Override
	public void callPhone(String phone) {
		// Null or empty numbers are ignored, while the header tap dials whatever text it shows.
		if(phone != null && !"".equals(phone)){
        	Intent intent = new Intent(Intent.ACTION_DIAL);
        	Uri data = Uri.parse("tel:" + phone);
        	intent.setData(data);
        	startActivity(intent);
		}
	}
}
