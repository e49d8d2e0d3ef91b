/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list, loads it from the server,
 * and lets the user select items, change quantities, delete items or go to checkout. getCatList
 * posts through the shared Volley queue, and requestCompleted parses the CAT_LIST reply into
 * catItemList, with valid items first and invalid ones after, flagged as lost. Adapter callbacks
 * change the same CatItem objects held in catItemList, then setTotlePrice recomputes the total in
 * cents and the button label is recounted. catOp records which edit changeCat last sent, so the
 * HANDLE_CAT reply knows whether to drop the selected rows. The receiver registered in onCreate
 * and unregistered in onDestroy reloads the list on "updateCart" and "loginUpdateCart" broadcasts.
 */
package com.tordetra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.talbetra.util.PriceUtil;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.CatListAdapter;
import com.tordetra.bean.CatData;
import com.tordetra.bean.CatItem;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CatPageActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener, ErrorClickIntaface, CatListAdapter.CatCallBack {

	private PullToRefreshListView catListView;

	private ProgressDialog progess;

	/**
	 * Holds the rows, their selection and their quantities; after each change the adapter is
	 * refilled from this list with clear and addAll.
	 */
	private ArrayList<CatItem> catItemList;

	/**
	 * Static and replaced with a new queue on every onCreate; every request in this class goes
	 * through it.
	 */
	public static RequestQueue mRequestQueue;

	private CatListAdapter adapter;

	private RelativeLayout editBtn;

	private MyTextView editComment;

	private MyTextView catTotlePrice;

	private RelativeLayout totlePriceLayout;

	private MyButton catCommentBtn;

	private RelativeLayout selectLayout;

	private ImageView selectAllBtn;

	private ImageView selectNullBtn;

	/**
	 * Total of the selected items in cents, rebuilt from zero by each setTotlePrice call.
	 */
	private long totelPrice = 0;

	/**
	 * Tracks which of the two select images is visible: selectAllBtn when true, selectNullBtn when
	 * false.
	 */
	private boolean isSelectAll;

	// 2表示删除，3表示修改数量
	private int catOp = 0;

	private ErrorLoadLayout errorLoadLayout;

	private ErrorLoadLayout smallErorLoadLayout;

	/**
	 * Becomes true after the first successful list reply; "updateCart" broadcasts are ignored
	 * until then.
	 */
	private boolean isLoad = false;

	/**
	 * Mirrors the adapter's edit mode and picks the label prefix: the delete count when editing,
	 * the checkout count otherwise.
	 */
	private boolean isEdit = false;

	private CatPageActivity mActivity;

	IntentFilter myIntentFilter;

	// 创建广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only these two actions, so action is one of them here. On
			// "updateCart" the list and select-all state are reset before the refetch, so the
			// reply starts from an empty list.
			if (action.equals("updateCart")) {
				if (isLoad) {
					isPullUp = false;
					catItemList.clear();
					adapter.clear();
					isSelectAll = false;
					selectAllBtn.setVisibility(View.INVISIBLE);
					selectNullBtn.setVisibility(View.VISIBLE);
					if (session.isLogin()) {
						getCatList();
					}

				}
			} else if (action.equals("loginUpdateCart")) {
				// "loginUpdateCart" reloads even before the first load, showing the loading
				// background or, when offline, the no-network state.
				if (SystemUtil.isNetworkConnected(mActivity)) {
					errorLoadLayout.isLoadBg();
					if (session.isLogin()) {
						getCatList();
					}

				} else {
					progess.cancel();
					errorLoadLayout.isNoNet();
				}

			}
		}
	};

	/**
	 * When false, a successful list reply replaces catItemList instead of appending to it.
	 */
	private boolean isPullUp = false;

	/**
	 * 退出时间
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cat_page_activity);
		// Set first because the queue, the dialog checks and the receiver callbacks all use
		// mActivity.
		mActivity = this;
		progess = SystemUtil.createLoadingDialog(this, "");
		mRequestQueue = Volley.newRequestQueue(mActivity);
		isSelectAll = false;
		// Registered before initView, yet onReceive uses views; broadcasts arrive on the main
		// thread, so onReceive cannot run until onCreate has returned and the views exist.
		registerBoradcastReceiver();
		initView();
		// If offline, the dialog is cancelled and the no-network layout is shown. If not logged
		// in, nothing is fetched and the loading background stays.
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			if (session.isLogin()) {
				getCatList();
			}

		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		smallErorLoadLayout = (ErrorLoadLayout) findViewById(R.id.small_error_layout);
		smallErorLoadLayout.setVisibility(View.INVISIBLE);
		adapter = new CatListAdapter(mActivity, this);
		catItemList = new ArrayList<CatItem>();
		catListView = (PullToRefreshListView) findViewById(R.id.list_view);
		catListView.getRefreshableView().setAdapter(adapter);
		// A pull-down refresh clears the rows and the select-all state, then refetches; the reply
		// or error handler ends the refresh animation.
		catListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUp = false;
						catItemList.clear();
						adapter.clear();
						isSelectAll = false;
						selectAllBtn.setVisibility(View.INVISIBLE);
						selectNullBtn.setVisibility(View.VISIBLE);
						if (session.isLogin()) {
							getCatList();
						}
					}
				});
		catListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions of the inner ListView are offset by the header row of the
						// pull-to-refresh list, hence position - 1 to index catItemList.
						CatItem catItem = catItemList.get(position - 1);
						int goodsId = catItem.getItemId();
						Bundle bundle = new Bundle();
						bundle.putInt("goodsId", goodsId);
						jumpTo(SnapGoodsInfoActivity.class, bundle);
					}
				});
		editBtn = (RelativeLayout) findViewById(R.id.edit_view);
		editBtn.setOnClickListener(this);
		// The edit button stays disabled until a reply with at least one item enables it.
		editBtn.setClickable(false);
		editBtn.setEnabled(false);
		editComment = (MyTextView) findViewById(R.id.edit_comment_btn);
		editComment.setOnClickListener(this);
		catCommentBtn = (MyButton) findViewById(R.id.comment_btn);
		catCommentBtn.setOnClickListener(this);
		catTotlePrice = (MyTextView) findViewById(R.id.user_must_pay_price);
		totlePriceLayout = (RelativeLayout) findViewById(R.id.user_must_pay_price_layout);
		selectLayout = (RelativeLayout) findViewById(R.id.cat_all_select_layout);
		// The select-all bar is only shown while in edit mode.
		selectLayout.setVisibility(View.GONE);
		selectAllBtn = (ImageView) findViewById(R.id.cat_all_select_img);
		selectAllBtn.setOnClickListener(this);
		selectNullBtn = (ImageView) findViewById(R.id.cat_all_unselect_img);
		selectNullBtn.setOnClickListener(this);
	}

	private void getCatList() {

		// An empty map is sent as the body; token and userId travel in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String token = session.getToken();
		VolleyRequest.JSONRequestPost(TaskName.CAT_LIST, mRequestQueue,
				"https://api.shop.example/cart/cart_list.html?token=" + token
						+ "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	private void changeCat(int op, ArrayList<CatItem> goodsList) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String token = session.getToken();
		// Deletes only the selected items. Needs at least one, so the trim of the trailing comma
		// has a character to remove; onClick checks this before showing the confirm dialog.
		// Selected ids 5 and 9 give "5,9".
		if (op == 2) {
			// 2表示删除
			String ids = "";
			for (int i = 0; i < goodsList.size(); i++) {
				CatItem good = goodsList.get(i);
				boolean select = good.isSelect();
				if (select) {
					int id = good.getId();
					ids = ids + id + ",";
				}
			}
			ids = ids.substring(0, ids.length() - 1);
			VolleyRequest.JSONRequestPost(TaskName.HANDLE_CAT, mRequestQueue,
					"https://api.shop.example/cart/cart_edit.html?op=2&token="
							+ token + "&userId=" + userId + "&ids=" + ids,
					ChangeUtil.Map2Json(map), this);
		}

		// Sends every item, selected or not, with ids and buyNums aligned by index; ids 5 and 9
		// with quantities 1 and 3 give "5,9" and "1,3".
		if (op == 3) {
			String ids = "";
			String buyNums = "";
			for (int i = 0; i < goodsList.size(); i++) {
				CatItem good = goodsList.get(i);
				int id = good.getId();
				int buyNum = good.getBuyNum();
				ids = ids + id + ",";
				buyNums = buyNums + buyNum + ",";
			}
			ids = ids.substring(0, ids.length() - 1);
			buyNums = buyNums.substring(0, buyNums.length() - 1);
			VolleyRequest.JSONRequestPost(TaskName.HANDLE_CAT, mRequestQueue,
					"https://api.shop.example/cart/cart_edit.html?op=3&token="
							+ token + "&userId=" + userId + "&ids=" + ids
							+ "&buyNums=" + buyNums, ChangeUtil.Map2Json(map),
					this);
		}

	}

	private void setTotlePrice() {
		totelPrice = 0;
		for (int i = 0; i < catItemList.size(); i++) {
			CatItem good = catItemList.get(i);
			if (good.isSelect()) {
				// Turns the fee string into cents before summing. "12.50" gives 1250.0. The rounding
				// applies to price alone, and the result is then multiplied by buyNum, so 2 pieces
				// add 2500 to totelPrice.
				double price = (Double.parseDouble(good.getItemFee()) * 100);
				int buyNum = good.getBuyNum();
				// Rounding applies to the unit price only, then the result is multiplied, so
				// "12.50" with 2 pieces adds 2500.
				int orderFeeNum = (int) Math.round(price) * buyNum;
				totelPrice = totelPrice + orderFeeNum;

			}
		}
		// PriceUtil formats the cent total for display.
		catTotlePrice.setText("￥" + PriceUtil.formatToPrice(totelPrice));
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.CAT_LIST.equals(task_name)) {
			progess.cancel();
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			// On failure the server message is toasted, both error layouts are hidden and editing
			// is disabled; the current rows stay.
			if (!"success".equals(code)) {

				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				// 设置按钮不可点击
				editBtn.setClickable(false);
				editBtn.setEnabled(false);
			} else {
				isLoad = true;
				String diaryStr = response.getString("model");
				CatData catData = JSON.parseObject(diaryStr, CatData.class);
				List<CatItem> goodsList = new ArrayList<CatItem>();
				List<CatItem> loseList = new ArrayList<CatItem>();
				goodsList = catData.getCartItems();
				loseList = catData.getInvalidCartItems();
				// Invalid items are marked lost and unselected; only the first of them gets
				// isFristLose, so exactly one row carries that flag.
				if (loseList.size() > 0) {
					for (int i = 0; i < loseList.size(); i++) {
						CatItem item = loseList.get(i);
						item.setIsLose(true);
						item.setIsSelect(false);
						if (i == 0) {
							item.setIsFristLose(true);
						} else {
							item.setIsFristLose(false);
						}
					}
				}
				// Valid items start unselected, which matches the select-all state reset before
				// the request.
				if (goodsList.size() > 0) {
					for (int i = 0; i < goodsList.size(); i++) {
						CatItem item = goodsList.get(i);
						item.setIsLose(false);
						item.setIsSelect(false);
						item.setIsFristLose(false);
					}
				}
				// Valid items come first, so the invalid block sits at the end and starts with the
				// flagged item.
				ArrayList<CatItem> allList = new ArrayList<CatItem>();

				allList.addAll(goodsList);
				allList.addAll(loseList);

				if (allList.size() > 0) {
					catCommentBtn.setEnabled(true);
					// The checkout count starts at 0 because every item was just unselected.
					catCommentBtn.setText("去结算(" + 0 + ")");
					errorLoadLayout.setVisibility(View.GONE);
					smallErorLoadLayout.setVisibility(View.GONE);
					// 设置按钮可以点击
					editBtn.setClickable(true);
					editBtn.setEnabled(true);
					if (!isPullUp) {
						catItemList.clear();
						adapter.clear();
					}
					if (allList != null && allList.size() > 0) {
						catItemList.addAll(allList);
					}
					// The adapter is always refilled from catItemList, so the two match whether
					// this reply replaced or appended.
					adapter.clear();
					adapter.addAll(catItemList);
					adapter.notifyDataSetChanged();
					catListView.onRefreshComplete();
				} else {
					// 设置按钮不可点击
					editBtn.setClickable(false);
					editBtn.setEnabled(false);
					errorLoadLayout.setVisibility(View.GONE);
					smallErorLoadLayout.setVisibility(View.VISIBLE);
					smallErorLoadLayout.isNoGoods();
					catListView.onRefreshComplete();
				}
			}
		}
		if (TaskName.HANDLE_CAT.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {

				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
			} else {

				// Removes the selected rows going from the end backwards, so each removal does not
				// shift the indices still to be visited. This relies on the selection not changing
				// between sending the delete and getting this reply.
				if (catOp == 2) {
					Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
					for (int i = catItemList.size() - 1; i >= 0; i--) {
						CatItem item = catItemList.get(i);
						if (item.isSelect()) {
							catItemList.remove(i);

						}
					}
					adapter.clear();
					adapter.addAll(catItemList);
					adapter.notifyDataSetChanged();
					catListView.onRefreshComplete();
					// If the delete emptied the cart, edit mode is left and the empty state is
					// shown with checkout disabled.
					if (catItemList.size() == 0) {
						adapter.setIsEdit(false);
						isEdit = false;
						editBtn.setVisibility(View.VISIBLE);
						editComment.setVisibility(View.GONE);
						selectLayout.setVisibility(View.GONE);
						totlePriceLayout.setVisibility(View.VISIBLE);
						// 设置按钮不可点击
						editBtn.setClickable(false);
						editBtn.setEnabled(false);
						errorLoadLayout.setVisibility(View.GONE);
						smallErorLoadLayout.setVisibility(View.VISIBLE);
						smallErorLoadLayout.isNoGoods();
						catCommentBtn.setEnabled(false);
					}
				} else if (catOp == 3) {

				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Any failed request closes the dialog and the refresh animation; only a list failure
		// switches to the no-network layout.
		progess.cancel();
		catListView.onRefreshComplete();
		Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
		if (TaskName.CAT_LIST.equals(task_name)) {
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	public void chanceAgain() {
		progess.show();
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			if (session.isLogin()) {
				getCatList();
			}

		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	public void onClick(View v) {
		// Entering edit mode: the label shows how many items are currently selected for deletion.
		if (v == editBtn) {
			editBtn.setVisibility(View.GONE);
			editComment.setVisibility(View.VISIBLE);
			selectLayout.setVisibility(View.VISIBLE);
			totlePriceLayout.setVisibility(View.GONE);
			int select = 0;
			if (catItemList.size() > 0) {
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem goods = catItemList.get(i);
					boolean selected = goods.isSelect();
					if (selected) {
						select++;
					}

				}
			}
			catCommentBtn.setText("删除(" + (select) + ")");
			adapter.setIsEdit(true);
			isEdit = true;
			adapter.notifyDataSetChanged();
		} else if (v == editComment) {
			editBtn.setVisibility(View.VISIBLE);
			editComment.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
			totlePriceLayout.setVisibility(View.VISIBLE);
			isEdit = false;
			int select = 0;
			if (catItemList.size() > 0) {
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem goods = catItemList.get(i);
					boolean selected = goods.isSelect();
					if (selected) {
						select++;
					}

				}
			}
			catCommentBtn.setText("去结算(" + (select) + ")");
			adapter.setIsEdit(false);
			adapter.notifyDataSetChanged();
			catOp = 3;
			changeCat(catOp, catItemList);
		} else if (v == selectAllBtn) {
			// selectAllBtn is visible only while all items are selected; tapping it unselects
			// every item and zeroes the count.
			if (isSelectAll) {
				isSelectAll = false;
				selectAllBtn.setVisibility(View.INVISIBLE);
				selectNullBtn.setVisibility(View.VISIBLE);
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem item = catItemList.get(i);
					item.setIsSelect(false);
				}
				if (isEdit) {
					catCommentBtn.setText("删除(0)");
				} else {
					catCommentBtn.setText("去结算(0)");
				}
				setTotlePrice();
				adapter.notifyDataSetChanged();
			}
		} else if (v == selectNullBtn) {
			// Tapping selectNullBtn selects every item, lost ones included, so the count equals
			// the list size.
			if (!isSelectAll) {
				isSelectAll = true;
				selectAllBtn.setVisibility(View.VISIBLE);
				selectNullBtn.setVisibility(View.INVISIBLE);
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem item = catItemList.get(i);
					item.setIsSelect(true);
				}
				if (isEdit) {
					catCommentBtn.setText("删除(" + catItemList.size() + ")");
				} else {
					catCommentBtn.setText("去结算(" + catItemList.size() + ")");
				}

				setTotlePrice();
				adapter.notifyDataSetChanged();
			}

		} else if (v == catCommentBtn) {
			// The adapter's own edit flag decides whether this button deletes or checks out.
			boolean edit = adapter.adapterIsEdit();
			if (edit) {
				// 2表示删除
				catOp = 2;
				String ids = "";
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem good = catItemList.get(i);
					if (good.isSelect()) {
						int id = good.getId();
						ids = ids + id + ",";
					}
				}
				// An empty ids string means no item is selected.
				if (!"".equals(ids)) {

					showMessageDialog("确认删除？");
				} else {
					Toast.makeText(mActivity, "您还没有选要删除的商品",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// 去结算提交订单
				String ids = "";
				String buyNums = "";
				// Checkout is refused if any selected item is lost. Otherwise ids and buyNums are
				// passed with their trailing commas kept, such as "5,9," and "1,3,".
				boolean hasLost = false;
				for (int i = 0; i < catItemList.size(); i++) {
					CatItem good = catItemList.get(i);
					if (good.isSelect()) {
						int id = good.getId();
						int buyNum = good.getBuyNum();
						boolean lost = good.isLose();
						if (lost) {
							hasLost = true;
						}
						ids = ids + id + ",";
						buyNums = buyNums + buyNum + ",";
					}
				}
				if (hasLost) {
					Toast.makeText(mActivity, "您不能购买已经过期的商品",
							Toast.LENGTH_SHORT).show();
				} else if (!"".equals(ids) && !"".equals(buyNums)) {
					Bundle bundle = new Bundle();
					bundle.putString("ids", ids);
					bundle.putString("buyNums", buyNums);
					jumpTo(BuildCatOrderActivity.class, bundle);
				} else {
					Toast.makeText(mActivity, "您还没有选结算的商品",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	@Override
	public void selectBtn(CatItem item) {
		int id = item.getId();
		int select = 0;
		for (int i = 0; i < catItemList.size(); i++) {
			CatItem goods = catItemList.get(i);
			boolean selected = goods.isSelect();
			if (id == goods.getId()) {
				goods.setIsSelect(true);
				select++;
			} else {
				if (selected) {
					select++;
				}
			}
		}
		if (select == catItemList.size()) {
			selectAllBtn.setVisibility(View.VISIBLE);
			selectNullBtn.setVisibility(View.INVISIBLE);
			isSelectAll = true;
		} else {
			selectAllBtn.setVisibility(View.INVISIBLE);
			selectNullBtn.setVisibility(View.VISIBLE);
			isSelectAll = false;
		}
		if (isEdit) {
			catCommentBtn.setText("删除(" + (select) + ")");
		} else {
			catCommentBtn.setText("去结算(" + (select) + ")");
		}
		setTotlePrice();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void cancelSelectBtn(CatItem item) {
		int id = item.getId();
		int unSelect = 0;
		for (int i = 0; i < catItemList.size(); i++) {
			CatItem goods = catItemList.get(i);
			boolean selected = goods.isSelect();
			if (id == goods.getId()) {
				goods.setIsSelect(false);
				unSelect++;
			} else {
				if (!selected) {
					unSelect++;
				}
			}
		}
		int size = catItemList.size();
		// unSelect counts at most one per item, so this branch runs on every call and select-all
		// is always turned off.
		if (unSelect <= size) {
			selectAllBtn.setVisibility(View.INVISIBLE);
			selectNullBtn.setVisibility(View.VISIBLE);
			isSelectAll = false;
		}
		int num = size - unSelect;
		if (isEdit) {
			catCommentBtn.setText("删除(" + (num) + ")");
		} else {
			catCommentBtn.setText("去结算(" + (num) + ")");
		}
		setTotlePrice();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void changeBuyNum(CatItem item) {
		int buyNum = item.getBuyNum();
		int id = item.getId();
		for (int i = 0; i < catItemList.size(); i++) {
			CatItem goods = catItemList.get(i);
			int gId = goods.getId();
			if (gId == id) {
				goods.setBuyNum(buyNum);
			}
		}
		setTotlePrice();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void imageClick(CatItem item) {
		int goodsId = item.getItemId();
		Bundle bundle = new Bundle();
		bundle.putInt("goodsId", goodsId);
		jumpTo(SnapGoodsInfoActivity.class, bundle);
	}

	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updateCart");
		myIntentFilter.addAction("loginUpdateCart");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param msg
	 */
	private void showMessageDialog(String msg) {

		// The custom layout is set on the window after show(), since the AlertDialog installs its
		// own content when it is first shown.
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView versionMsg = (TextView) window.findViewById(R.id.dialog_msg);
		versionMsg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("是");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the edit for the current catOp (2 when reached from the delete button);
				// requestCompleted handles the reply.
				changeCat(catOp, catItemList);
				dlg.dismiss();
			}

		});
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("否");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}
		});
	}

	/**
	 * 按返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 2000 ms to exit. Presses at 0 and 1500 ms exit;
		// presses at 0 and 2500 ms only show the prompt again.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return ret;
			} else {
				MobclickAgent.onKillProcess(this);
				SystemUtil.exit(this);
			}
		}
		// 菜单键不做处理
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
