/*
 * Shows the signed-in user's favorited evaluations in a pull-to-refresh list that is fetched ten
 * at a time from the favorites endpoint. A pull-down reloads page 1 and replaces the list.
 * Reaching the last row requests the next page and appends it. Paging stops once a page comes back
 * short or empty. A half swipe sends a cancel request, and returning from the detail screen can
 * also drop a row. Both kinds of reply arrive in requestCompleted, told apart by task name, and
 * share the pagenum, isPullUp, notContinue and itemList state with the listeners.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.RestoreBeforeReply;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.ListViewSwipeGesture;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.EvasCollListAdapter;
import com.tordetra.bean.EvaCollDate;
import com.tordetra.bean.EvaCollItem;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class MeEvaActivity extends BaseActivity implements ISupportVolley,View.OnClickListener{
	private MeEvaActivity mActivity;
	/**
	 * Static, so it is created by the first instance whose onCreate finds it null, and later
	 * instances reuse that queue.
	 */
	public static RequestQueue mRequestQueue;
	private TextView errorTv;
	private RelativeLayout loadView;
	private RelativeLayout errorView;
	private PullToRefreshListView themeAndGoodsList;
	private EvasCollListAdapter adapter;
	private MyTextView titleTv;
	private ImageView goBack;
	private ProgressDialog progess;
	private Button noNetBtn;
	
	/**
	 * True while the pending list request is a next-page load. It decides between appending and
	 * replacing, and whether a failed request rolls pagenum back.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once the server has no further pages, which blocks later last-row loads. Only a
	 * pull-down refresh that returns rows clears it again.
	 */
	private boolean notContinue = false;
	
	private int pagenum = 1;//刷新时的页数
	
	/**
	 * Favorite type sent with every list request; cancelColl hard-codes the same value 3.
	 */
	private int type = 3;
	private ArrayList<EvaCollItem> itemList;
	
	/**
	 * Evaluation id whose rows are removed when a cancel reply reports success.
	 */
	private int delId;
	
	/**
	 * Request code for the detail screens; onActivityResult only acts on this value.
	 */
	public final int comCode=1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_coll_activity);
		this.initView();
		
		// The loader is shown before the network check so that both branches can hide it again.
		this.progess=SystemUtil.createLoadingDialog(this, "");
		this.progess.show();
		this.loadView.setVisibility(View.VISIBLE);
		
		mActivity = this;
		if (mRequestQueue == null) {
			mRequestQueue=Volley.newRequestQueue(getApplicationContext());
		}
		
		//初次加载，页面数为1
		if (SystemUtil.isNetworkConnected(this)) {
			this.errorView.setVisibility(View.GONE);
			this.getEvas(pagenum,type);
		} else {
			// Without a network, no request is made. The retry button in the error view repeats
			// this check through onClick.
			progess.cancel();
			this.loadView.setVisibility(View.GONE);
			this.noNetBtn.setVisibility(View.VISIBLE);
			this.errorView.setVisibility(View.VISIBLE);
        }
	}
	
	private void initView(){
		this.titleTv=(MyTextView)findViewById(R.id.coll_title_tv);
		this.titleTv.setText("收藏的测评");
		this.goBack=(ImageView)findViewById(R.id.go_back);
		this.goBack.setOnClickListener(this);
		
		this.errorTv=(TextView)findViewById(R.id.error_tv);
		this.noNetBtn=(Button)findViewById(R.id.again_btn);
		this.noNetBtn.setOnClickListener(this);
		this.errorView=(RelativeLayout)findViewById(R.id.error_view);
		this.loadView=(RelativeLayout)findViewById(R.id.load_bg);
		this.loadView.setVisibility(View.VISIBLE);
		
		this.adapter=new EvasCollListAdapter(this);
		themeAndGoodsList=(PullToRefreshListView)findViewById(R.id.coll_list_view);
		themeAndGoodsList.setFocusable(false);
		themeAndGoodsList.getRefreshableView().setAdapter(adapter);
		
		themeAndGoodsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh always restarts at page 1 and is marked as not a page load, so the reply
                // replaces the list.
                pagenum = 1;
                isPullUp = false;
                getEvas(pagenum, type);
            }
        });
		themeAndGoodsList.setOnLastItemVisibleListener(lastItemVisibleListener);
		itemList=new ArrayList<>();
		// Swipes and taps on the list rows are delivered to swipeListener through this touch
		// listener.
		ListViewSwipeGesture touchListener=new ListViewSwipeGesture(themeAndGoodsList, swipeListener, this);
		touchListener.SwipeType=ListViewSwipeGesture.Double;
		//为listView设置触摸事件
		themeAndGoodsList.getRefreshableView().setOnTouchListener(touchListener);
	}
	
	/*
	 * 请求数据，统一方法
	 */
	private void getEvas(int page,int type) {
		// The map stays empty, so the posted body is the JSON of an empty map and every parameter
		// travels in the query string.
		TreeMap<String,String> params=new TreeMap<String,String>();
		int userId = session.getUserId();
		String reqUrl = "https://api.shop.example/favorite_list.html";
		// For example, page 2 and user 42 give "?type=3&userId=42&limit=10&page=2". The limit of
		// 10 matches the size checks in the last-row listener and in the reply handler.
		reqUrl = reqUrl + "?type="+ type + "&userId=" + userId +"&limit=10" + "&page="+ page;
		VolleyRequest.JSONRequestPost(TaskName.MY_EVA, mRequestQueue, reqUrl, ChangeUtil.Map2Json(params), this);
	}
	
	private void cancelColl(final int evaId){
		TreeMap<String,String> params=new TreeMap<String,String>();
		int userId = session.getUserId();
		String reqUrl = "https://api.shop.example/favorite.html";
		//取消收藏，op=cancel
		reqUrl=reqUrl+"?op=cancel"+"&userId=" + userId + "&type=3"+"&dataId=" + evaId;
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, reqUrl, ChangeUtil.Map2Json(params), new RestoreBeforeReply(this, new Runnable() {
			@Override
			public void run() {
				delId = evaId;
			}
		}));
	}
	
	ListViewSwipeGesture.TouchCallbacks swipeListener=new ListViewSwipeGesture.TouchCallbacks() {
		//滑动一半时取消收藏
		@Override
		public void HalfSwipeListView(int position) {
			// List positions count the pull-to-refresh header row, so position 1 is itemList index
			// 0. Each cancel response sets delId back to its own id, where it selects the rows to
			// remove.
			delId=itemList.get(position-1).getEvaluation().getId();
			//友盟
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("evaId", String.valueOf(delId));
			MobclickAgent.onEvent(mActivity, "collPageItemDel",map);
			//取消收藏
			cancelColl(delId);
		}
		@Override
		public void onDismiss(PullToRefreshListView listView, int[] reverseSortedPositions) {
			
		}
		@Override
		public void OnClickListView(int position) {
			// Only evaluations with status 1 open the detail screen; a tap on any other row does
			// nothing.
			if(itemList.get(position-1).getEvaluation().getStatus()==1){
				int evaId=itemList.get(position-1).getEvaluation().getId();
				//友盟
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("evaId", String.valueOf(evaId));
				MobclickAgent.onEvent(mActivity, "collPageItemClick",map);
				Intent intent=new Intent(mActivity,EvaInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("evaId", evaId);
				// The list index and collTag "add" travel to the detail screen. onActivityResult
				// removes nothing when the returned collTag is still "add".
				bundle.putInt("position", position-1);
				bundle.putString("collTag", "add");
				intent.putExtras(bundle);
				startActivityForResult(intent, comCode);
			}
		}
		
		@Override
		public void LoadDataForScroll(int count) {
			
		}
		@Override
		public void FullSwipeListView(int position) {
		}
		@Override
		public void onItemLongClick(int position) {
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int goodId=itemList.get(position-1).getEvaluation().getId();
			
			//友盟
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("goods", String.valueOf(goodId));
			MobclickAgent.onEvent(mActivity, "collPageItemClick",map);
			
			Intent intent=new Intent(mActivity,WebActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("goodId", goodId);
			bundle.putInt("loadTag", 1);
			bundle.putInt("position", position-1);
			bundle.putString("collTag", "coll");
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}
	};//加载更多
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// At least 10 rows are needed before paging. A first page of 7 rows is already shorter
			// than the limit, so reaching its end sends no request.
			if(!notContinue&& itemList.size()>=10){
				isPullUp = true;
				pagenum = pagenum + 1;
				getEvas(pagenum, type);
			}
		}
	};

	@Override
	public void requestStarted(String task_name) {
		
	}
	@Override
	public void requestCompleted(String task_name, Object params) {
		if(TaskName.MY_EVA.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
			// On failure the server message is shown and the spinners stop, while the current rows
			// stay in place.
			if (!"success".equals(code)) {
				Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				this.loadView.setVisibility(View.GONE);
				themeAndGoodsList.onRefreshComplete();
				return;
			}
			String collStr=json.getString("model");
			EvaCollDate collData = JSON.parseObject(collStr,EvaCollDate.class);
			// An empty page during a page load only marks the end of the data. An empty page on
			// refresh clears the list and shows the empty-state text without a retry button.
			if(collData.getFavorites().size()==0){
				progess.cancel();
				this.loadView.setVisibility(View.GONE);
				themeAndGoodsList.onRefreshComplete();
				if (isPullUp) {
					notContinue = true;
					return;
				}
				itemList.clear();
				adapter.clear();
				adapter.notifyDataSetChanged();
				this.errorTv.setText("sorry!还没有内容～");
				this.noNetBtn.setVisibility(View.GONE);
				this.errorView.setVisibility(View.VISIBLE);
			}else{
				this.loadView.setVisibility(View.GONE);
				this.errorView.setVisibility(View.GONE);
				
				ArrayList<EvaCollItem> dateItems=new ArrayList<EvaCollItem>();
				dateItems.addAll(collData.getFavorites());
				
				// Refresh clears the old rows and reopens paging. For a page load, a page shorter
				// than 10 marks the last page; for example, page 3 returning 4 rows appends them
				// and sets notContinue.
				if (!isPullUp) {
					notContinue = false;
					itemList.clear();
					adapter.clear();
				} else if (dateItems != null && dateItems.size() < 10) {
					notContinue = true;
				}
				if (dateItems != null && dateItems.size() > 0) {
					itemList.addAll(dateItems);
				}
				// The adapter is refilled from itemList each time, so its contents always mirror
				// itemList.
				adapter.clear();
				adapter.addAll(itemList);
				adapter.notifyDataSetChanged();
				themeAndGoodsList.onRefreshComplete();//回调
			}
        }
		//取消收藏
		if(TaskName.COLL_OR_CANCEL.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this.mActivity, "删除成功", Toast.LENGTH_SHORT).show();
			// Walking backwards lets removal skip no index, and every row carrying delId is
			// removed, duplicates included.
			for (int i = itemList.size() - 1; i >= 0; i--) {
				EvaCollItem item = itemList.get(i);
				if(item.getEvaluation().getId()==delId){
					itemList.remove(i);
				}
			}
			adapter.clear();
			adapter.addAll(itemList);
			adapter.notifyDataSetChanged();
			
			// Once the last favorite is removed, the empty-state text replaces the list.
			if(itemList.size()==0){
				this.loadView.setVisibility(View.GONE);
				this.errorTv.setText("sorry!还没有内容～");
				this.noNetBtn.setVisibility(View.GONE);
				this.errorView.setVisibility(View.VISIBLE);
			}
		}
		// Reached by successful list and cancel replies; the list failure path has already hidden
		// these views itself.
		progess.cancel();
		this.loadView.setVisibility(View.GONE);
	}
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A failed page load rolls the page back so the next last-row event asks for the same page
		// again. For example, if page 2 fails, pagenum returns to 1 and the next load requests
		// page 2.
		if (TaskName.MY_EVA.equals(task_name) && isPullUp) {
			pagenum = pagenum - 1;
		}
		progess.cancel();
		this.loadView.setVisibility(View.GONE);
		this.themeAndGoodsList.onRefreshComplete();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case comCode:
	    	// A missing collId reads as 0, which removes nothing.
	    	int evaId=data.getIntExtra("collId", 0);
	    	String isColl=data.getStringExtra("collTag");
	    	if(evaId!=0&&!"add".equals(isColl)){
	    		for (int i = itemList.size() - 1; i >= 0; i--) {
	    			EvaCollItem item = itemList.get(i);
	    			if(item.getEvaluation().getId()==evaId){
	    				itemList.remove(i);
	    			}
	    		}
				adapter.clear();
				adapter.addAll(itemList);
				adapter.notifyDataSetChanged();
				if(itemList.size()==0){
					this.loadView.setVisibility(View.GONE);
					this.errorTv.setText("sorry!暂时没有相关内容");
					this.noNetBtn.setVisibility(View.GONE);
					this.errorView.setVisibility(View.VISIBLE);
				}
	    	}
	    	break;
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeEvaActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeEvaActivity");
	}
	
	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
        } else if (v == noNetBtn) {
        	// Retry reuses the current pagenum, which is still 1 after a failed first load.
        	progess.show();
        	this.loadView.setVisibility(View.VISIBLE);
        	if (SystemUtil.isNetworkConnected(this)) {
        		this.errorView.setVisibility(View.GONE);
    			this.getEvas(pagenum,type);
    		} else {
    			progess.cancel();
    			this.loadView.setVisibility(View.GONE);
    			this.noNetBtn.setVisibility(View.VISIBLE);
    			this.errorView.setVisibility(View.VISIBLE);
            }
		}
	}
}
