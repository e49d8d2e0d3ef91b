/*
 * Shows one product's detail page, lets the user pick a sale-property combination and a quantity,
 * and then either opens the order builder or adds the item to the cart. onCreate reads goodsId and
 * posts a detail request on the shared Volley queue. requestCompleted dispatches on the task name.
 * The GOODS_INFO branch fills the fragments, the header, the buy-button state and the spec picker,
 * then asks for an IM token; the RONG_IM_TOKEN branch uses that token to connect to chat. Picks
 * are kept in skuMap, which resushTab re-evaluates after each tap, and onClick routes the confirm
 * button through putCat. onResume and onPause time how long the page is visible and report it.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.HZShareHelper;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.ImageLoader;
import com.talbetra.util.SkuUtil;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.talbetra.view.SlideDetailsLayout;
import com.tordetra.application.MyApplication;
import com.tordetra.bean.GoodsInfo;
import com.tordetra.bean.GoodsInfoData;
import com.tordetra.bean.GoodsSaleProperties;
import com.tordetra.bean.GoodsSkus;
import com.tordetra.bean.GoodsType;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ISlideCallback;
import com.tordetra.fragment.ShareDialogFragment;
import com.tordetra.fragment.SnapButtomScrollViewFragment;
import com.tordetra.fragment.SnapUpScrollViewFragment;
import com.tordetra.view.RichText;
import com.tordetra.view.TypeLinearLayout;
import com.tordetra.view.TypeView;
import com.tordetra.view.TypesLayout;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SnapGoodsInfoActivity extends BaseActivity implements View.OnClickListener, ISupportVolley,
		IWeiboHandler.Response, ISlideCallback {

	/**
	 * Set to this in onCreate; the anonymous listeners and the analytics calls use it as their
	 * Context.
	 */
	private SnapGoodsInfoActivity mActivity;

	private ImageView goBack;
	private ImageView shareBtn;
	/**
	 * Label inside buyBtn; it carries the unavailable or upcoming text when the two-button bar is
	 * hidden.
	 */
	private MyTextView buyTv;
	/**
	 * Confirm button of the spec sheet (commLayout); onClick sends it to setOrder or
	 * putGoodsIntoCat.
	 */
	private MyTextView commentBtn;
	private MyTextView buyNow;
	private MyTextView putIntoCat;
	private EditText buyNumTv;
	private RelativeLayout buyBtn;
	private RelativeLayout customBtn;
	/**
	 * Holds buyNow and putIntoCat; the detail response shows it only for a product that can be
	 * bought now.
	 */
	private LinearLayout catBuyLayout;
	private ProgressDialog progess;

	private RelativeLayout infoLayout;
	private LinearLayout typesLayout;
	private ImageView goodsIcon;
	private ImageView commCloseBtn;
	private RelativeLayout commLayout;
	private RelativeLayout spLayout;
	private MyTextView goodsTitle;
	private MyTextView goodsPriceTv;
	private MyTextView goodsStockTv;
	private MyTextView buyMinusBtn;
	private MyTextView buyAddBtn;
	/**
	 * Taken from the intent extra "goodsId"; it stays 0 when the intent carries no extras, and
	 * that 0 is still sent in every request.
	 */
	private int goodsId;
	/**
	 * Filled once from the detail response; its size is compared with skuMap's size to decide
	 * whether every property has a pick.
	 */
	private ArrayList<GoodsSaleProperties> saleProperties;
	private ArrayList<GoodsSkus> skuses;
	private GoodsInfo goodsInfo;
	ImageLoader imgLoader;
	/**
	 * Assigned only when a complete selection matches a SKU in resushTab.
	 */
	private String price;

	/**
	 * Property id to picked value id. Keying by property id keeps at most one pick per property.
	 */
	HashMap<Integer, Integer> skuMap = new HashMap<Integer, Integer>();
	ArrayList<GoodsSkus> hasSkus = new ArrayList<GoodsSkus>();
	/**
	 * Property ids as strings, in saleProperties order, handed to SkuUtil with skuList.
	 */
	ArrayList<String> propIdList = new ArrayList<String>();
	/**
	 * One entry per SKU, in the ";a:b;c:d;;" form built in requestCompleted.
	 */
	List<String> skuList = new ArrayList<String>();

	SnapUpScrollViewFragment upFragment;
	SnapButtomScrollViewFragment bottomFragment;
	private RichText richText;

	/**
	 * Stock used to cap the quantity. It starts at 1, is set to the product stock on load, and is
	 * replaced by a SKU's stock when a full selection matches or when the first SKU is used.
	 */
	private int stoke = 1;
	/**
	 * Set to true on any GOODS_INFO response, whether or not it succeeded.
	 */
	private boolean isLoad = false;
	private boolean isShowInfo = false;
	private boolean isdown = false;
	private boolean isLoop = true;
	/**
	 * False for buy-now, true for add-to-cart; it is set by whichever bottom button opened the
	 * sheet.
	 */
	private boolean putCat = false;

	float downY;
	public static RequestQueue mRequestQueue;

	private SlideDetailsLayout mSlideDetailsLayout;
	private ImageView topSrollBtn;

	private String imToken;
	/**
	 * Written in onResume and read in onPause to get the visible duration.
	 */
	private Date startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_goods_info_activity);

		imgLoader = new ImageLoader(this, R.mipmap.home_load_def);
		mActivity = this;
		progess = SystemUtil.createLoadingDialog(this, "");
		// The dialog stays up until requestCompleted or requestEndedWithError cancels it.
		progess.show();

		// The queue is static and made once on the application context, so every instance
		// shares it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		Bundle data = getIntent().getExtras();
		if (data != null) {
			goodsId = data.getInt("goodsId");
		}
		saleProperties = new ArrayList<GoodsSaleProperties>();
		skuses = new ArrayList<GoodsSkus>();

		// 初始化控件
		initView();

		// Must come after initView, because the response handler writes into the views that
		// initView looks up.
		getGoodsInfo(goodsId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SnapGoodsInfoActivity");
		MobclickAgent.onResume(this);
		// If the page is paused 4500 ms after this point, onPause sends du=4500.
		startTime = new Date(System.currentTimeMillis());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("snapId", String.valueOf(goodsId));
		MobclickAgent.onEvent(mActivity, "snap_info_start", map);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Relies on onResume having set startTime first, which the activity lifecycle ensures.
		long diff = endDate.getTime() - startTime.getTime();
		sendReadTime(diff);
		MobclickAgent.onPageEnd("SnapGoodsInfoActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
		// Relays the panel's open or closed state to the front fragment as the strings "open" and
		// "close".
		mSlideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {

			@Override
			public void onStatucChanged(SlideDetailsLayout.Status status) {
				// upFragment is created only after a successful detail response; before that
				// (or when the detail failed) there is no hint to update.
				if (upFragment == null) {
					return;
				}
				if (status == SlideDetailsLayout.Status.CLOSE) {
					upFragment.setStatus("close");
				} else if (status == SlideDetailsLayout.Status.OPEN) {
					upFragment.setStatus("open");
				}
			}
		});
		topSrollBtn = (ImageView) findViewById(R.id.scroll_top);
		topSrollBtn.setOnClickListener(this);

		infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		// 分享按钮
		shareBtn = (ImageView) findViewById(R.id.goods_info_share_icon);
		shareBtn.setOnClickListener(this);
		// 联系客服按钮
		customBtn = (RelativeLayout) findViewById(R.id.goods_info_custom_btn);
		customBtn.setOnClickListener(this);
		// 订单购买按钮
		catBuyLayout = (LinearLayout) findViewById(R.id.goods_info_cat_buy_btn);
		buyBtn = (RelativeLayout) findViewById(R.id.goods_info_buy_btn);
		buyNow = (MyTextView) findViewById(R.id.buy_now);
		buyNow.setOnClickListener(this);
		putIntoCat = (MyTextView) findViewById(R.id.put_into_cat);
		putIntoCat.setOnClickListener(this);
		buyTv = (MyTextView) findViewById(R.id.buy_tv);
		typesLayout = (LinearLayout) findViewById(R.id.types_layout);
		goodsIcon = (ImageView) findViewById(R.id.info_icon);
		goodsTitle = (MyTextView) findViewById(R.id.info_title_tv);
		commCloseBtn = (ImageView) findViewById(R.id.info_close_btn);
		commCloseBtn.setOnClickListener(this);
		goodsPriceTv = (MyTextView) findViewById(R.id.info_price);
		goodsStockTv = (MyTextView) findViewById(R.id.info_stock_num);
		buyMinusBtn = (MyTextView) findViewById(R.id.info_minus_btn);
		buyMinusBtn.setOnClickListener(this);
		buyAddBtn = (MyTextView) findViewById(R.id.info_add_btn);
		buyAddBtn.setOnClickListener(this);
		buyNumTv = (EditText) findViewById(R.id.info_num_ed);
		buyNumTv.setText("1");
		buyNumTv.setOnClickListener(this);
		// The IME "go" action hides the keyboard and consumes the event. Any other action rewrites
		// an empty field to "1" and darkens the minus button when the count is above 1, then
		// returns false so default handling continues.
		buyNumTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					return true;
				}

				String num = buyNumTv.getText().toString().trim();
				if ("".equals(num)) {
					buyNumTv.setText("1");
					num = "1";
				}
				int buyNum = Integer.parseInt(num);
				if (buyNum > 1) {
					buyMinusBtn.setBackgroundColor(getResources().getColor(R.color.grey_737373));
				}
				return false;
			}
		});
		commentBtn = (MyTextView) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		commLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		spLayout = (RelativeLayout) findViewById(R.id.comment_sp_view);
		spLayout.setOnClickListener(this);
	}

	private void getGoodsInfo(int gId) {
		// The body is an empty JSON map; all parameters travel in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String inviteCode = session.getBuyInviteCode();
		int userId = session.getUserId();
		// The reply arrives in requestCompleted under TaskName.GOODS_INFO, or in
		// requestEndedWithError on failure.
		VolleyRequest.JSONRequestPost(TaskName.GOODS_INFO, mRequestQueue,
				"https://api.store.example/purchase_item_detail.html?itemId=" + gId + "&inviteCode=" + inviteCode
						+ "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	private void sendReadTime(long time) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String UUID = session.getLocalUUID();
		// Reports the visible time under event id E_DETAIL_ITEM; du is the duration in
		// milliseconds measured in onPause.
		VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue,
				"https://api.store.example/event/event_log.html?eventId=" + "E_DETAIL_ITEM" + "&dataId=" + goodsId
						+ "&userId=" + userId + "&s=1" + "&uuid=" + UUID + "&du=" + time, ChangeUtil.Map2Json(map),
				this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	/**
	 * Linear scan that returns the key of the last entry whose value, as a string, equals value,
	 * or "" when none matches. resushTab calls it only after containsValue succeeds, so the int
	 * parse there has a key to work with.
	 */
	private String valueGetKey(Map map, String value) {
		Set set = map.entrySet();
		Object val;
		Iterator it = set.iterator();
		String key = "";
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			val = entry.getValue();
			if (String.valueOf(val).equals(value)) {
				key = String.valueOf(entry.getKey());
			}
		}
		return key;
	}

	/**
	 * Called after the click listener has already flipped the selected flags. It updates skuMap,
	 * recomputes which values stay available, redraws every value, and refreshes price and stock
	 * once the selection is complete.
	 */
	private void resushTab(GoodsSaleProperties pro, LinearLayout vtyLayouts, GoodsType type) {

		// Toggle: if the tapped value id is already picked, its entry is removed; otherwise the
		// property's entry is set, replacing any earlier pick. With {5:12}, tapping value 13 of
		// property 5 gives {5:13}, and tapping 13 again gives {}.
		if (skuMap.containsValue(type.getId())) {// 判断是否存过
			int key = Integer.parseInt(valueGetKey(skuMap, String.valueOf(type.getId())));
			skuMap.remove(key);
		} else {
			skuMap.put(pro.getId(), type.getId());
		}

		// 从選擇項自動推匹配對的屬性值集合列表
		List<String> selectedPV = new ArrayList<String>();

		if (!selectedPV.isEmpty()) {
			selectedPV.clear();
		}

		// 获取选中type的键值对
		Iterator<Map.Entry<Integer, Integer>> entries = skuMap.entrySet().iterator();

		while (entries.hasNext()) {
			Map.Entry<Integer, Integer> entry = entries.next();
			Integer key = entry.getKey();
			Integer val = entry.getValue();
			// Wraps each pick in semicolons, e.g. ";5:13;", the same delimiters used by the
			// skuList entries.
			String selectString = ";" + key + ":" + val + ";";
			selectedPV.add(selectString);
		}

		// 当前选中项对应的所属属性枚举的值集合：x代表属性，属性所属的值对象集合
		Map<String, Set<String>> lineMap = new HashMap<String, Set<String>>();
		// The result is keyed by property id as a string and holds value ids as strings; the loops
		// below read it that way.
		lineMap = SkuUtil.getVaildPropValues(selectedPV, propIdList, skuList);

		int count = vtyLayouts.getChildCount();
		// First pass sets each value's light flag from the set for its row's property id (the
		// TypesLayout tag).
		for (int i = 0; i < count; i++) {
			TypesLayout typeLayout = (TypesLayout) vtyLayouts.getChildAt(i);
			int pID = (Integer) typeLayout.getTag();
			Set<String> hasSet = lineMap.get(pID + "");
			int tCount = typeLayout.getCount();
			for (int j = 0; j < tCount; j++) {
				TypeLinearLayout vtyLayout = (TypeLinearLayout) typeLayout.getChild(j);
				for (int k = 0; k < vtyLayout.getChildsCount(); k++) {
					TypeView typeView = (TypeView) vtyLayout.getChildIndex(k);
					GoodsType gType = (GoodsType) typeView.getTag();
					if (hasSet.contains(gType.getId() + "")) {
						gType.setLight(true);
					} else {
						gType.setLight(false);
					}
				}
			}
		}

		// Second pass draws each value: an unlit value as empty, a lit and selected value as
		// selected, and any other value as unselected.
		int rushcount = vtyLayouts.getChildCount();

		for (int i = 0; i < rushcount; i++) {
			TypesLayout typeLayout = (TypesLayout) vtyLayouts.getChildAt(i);
			int tCount = typeLayout.getCount();
			for (int j = 0; j < tCount; j++) {
				TypeLinearLayout vtyLayout = (TypeLinearLayout) typeLayout.getChild(j);
				for (int k = 0; k < vtyLayout.getChildsCount(); k++) {
					TypeView typeView = (TypeView) vtyLayout.getChildIndex(k);
					GoodsType gType = (GoodsType) typeView.getTag();

					if (!gType.isLight()) {
						typeView.isEmpty();
					} else if (gType.isSelected()) {
						typeView.isSelect();
					} else {
						typeView.unSelect();
					}
				}
			}
		}

		// Only with one pick per property. getSkuString gives the sorted "k:v,k:v" form, which is
		// compared with each SKU's pairs; a match updates stoke, price and both labels.
		if (saleProperties.size() == skuMap.size()) {
			String skuString = getSkuString(skuMap);
			for (int i = 0; i < skuses.size(); i++) {
				GoodsSkus skus = skuses.get(i);
				if (skuString.equals(skus.getPairs())) {
					stoke = skus.getStock();
					price = skus.getPrice();
					goodsStockTv.setText("库存: " + stoke + "件");
					goodsPriceTv.setText("￥" + price);
				}
			}

		}
	}

	/**
	 * Builds "k:v,k:v" with keys in ascending order, because the TreeMap sorts them whatever order
	 * the HashMap iterates in. {7:20, 5:13} becomes "5:13,7:20"; an empty map gives "". The
	 * trailing comma is stripped.
	 */
	private String getSkuString(HashMap<Integer, Integer> map) {
		String skuString = "";
		TreeMap treemap = new TreeMap(map);

		Iterator entries = treemap.entrySet().iterator();

		while (entries.hasNext()) {

			Map.Entry entry = (Map.Entry) entries.next();
			Integer key = (Integer) entry.getKey();
			Integer value = (Integer) entry.getValue();
			skuString += key + ":" + value + ",";
		}

		if (skuString.endsWith(",")) {
			skuString = skuString.substring(0, skuString.length() - 1);
		}

		return skuString;
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// The three task branches are separate ifs, and each checks its own task name.
		if (TaskName.GOODS_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			isLoad = true;
			// Even after a failed detail request, a logged-in user still gets an IM token so
			// customer service can work.
			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				if (session.isLogin()) {
					getRongToken();
				}
				progess.cancel();
				return;
			}
			String goodsStr = json.getString("model");

			GoodsInfoData goodsData = JSON.parseObject(goodsStr, GoodsInfoData.class);
			goodsInfo = goodsData.getItem();

			// With no item in the model, no fragments or picker are built; the dialog is still
			// cancelled and the token still requested below.
			if (goodsInfo != null) {

				FragmentManager fm = getSupportFragmentManager();
				upFragment = new SnapUpScrollViewFragment();
				Bundle bundle = new Bundle();
				// The same bundle is given to both the front and the behind fragment.
				bundle.putSerializable("info", goodsInfo);
				upFragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.slidedetails_front, upFragment).commit();

				FragmentManager bfm = getSupportFragmentManager();
				bottomFragment = new SnapButtomScrollViewFragment();
				bottomFragment.setArguments(bundle);
				bfm.beginTransaction().replace(R.id.slidedetails_behind, bottomFragment).commit();

				String[] imageUrls = goodsInfo.getImages();
				String imageUrl = "";
				// Only the first image is used for the sheet icon. "http" URLs and "content" URIs
				// are loaded in different ways, other schemes are skipped, and loading exceptions
				// are only printed.
				if (imageUrls != null && imageUrls.length > 0) {
					imageUrl = imageUrls[0];
				}
				if (imageUrl != null && !"".equals(imageUrl)) {
					try {
						if (imageUrl.startsWith("http")) {
							imgLoader.loadImage(imageUrl, goodsIcon, true, false, true);
						} else if (imageUrl.startsWith("content")) {
							imgLoader.loadImageByUriStream(imageUrl, goodsIcon, false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// -------------------------商品信息---------------------------------//
				goodsTitle.setText(goodsInfo.getTitle());
				goodsPriceTv.setText("￥" + goodsInfo.getPrice());
				goodsStockTv.setText("库存: " + goodsInfo.getStock() + "件");
				stoke = goodsInfo.getStock();

				// With buyStatus 1 and a status other than -2 or -1, the two-button bar is shown
				// and buyBtn hidden. Status -2 or -1 greys and disables buyBtn with a fixed label,
				// chosen by type for -2. Any other buyStatus with another status also greys
				// buyBtn, with a fourth label.
				if (goodsInfo.getBuyStatus() == 1) {
					if (goodsInfo.getStatus() == -2) {
						buyBtn.setClickable(false);
						buyBtn.setBackgroundColor(getResources().getColor(R.color.grey_999999));
						catBuyLayout.setVisibility(View.GONE);
						if (goodsInfo.getType() == 0) {
							buyTv.setText("已售完");
						} else {
							buyTv.setText("已抢光");
						}
					} else if (goodsInfo.getStatus() == -1) {
						buyBtn.setClickable(false);
						buyBtn.setBackgroundColor(getResources().getColor(R.color.grey_999999));
						buyTv.setText("已下架");
						catBuyLayout.setVisibility(View.GONE);
					} else {
						catBuyLayout.setVisibility(View.VISIBLE);
						buyBtn.setVisibility(View.INVISIBLE);
						if (goodsInfo.getType() == 0) {
							buyTv.setText("立即购买");
							buyNow.setText("立即购买");
						} else {
							buyTv.setText("立即抢购");
							buyNow.setText("立即抢购");
						}
					}
				} else {
					if (goodsInfo.getStatus() == -2) {
						buyBtn.setClickable(false);
						buyBtn.setBackgroundColor(getResources().getColor(R.color.grey_999999));
						catBuyLayout.setVisibility(View.GONE);
						if (goodsInfo.getType() == 0) {
							buyTv.setText("已售完");
						} else {
							buyTv.setText("已抢光");
						}
					} else if (goodsInfo.getStatus() == -1) {
						buyBtn.setClickable(false);
						buyBtn.setBackgroundColor(getResources().getColor(R.color.grey_999999));
						buyTv.setText("已下架");
						catBuyLayout.setVisibility(View.GONE);
					} else {
						buyBtn.setClickable(false);
						buyBtn.setBackgroundColor(getResources().getColor(R.color.grey_999999));
						catBuyLayout.setVisibility(View.GONE);
						buyTv.setText("即将开始");
					}
				}

				ArrayList<GoodsSaleProperties> pros = goodsInfo.getSaleProperties();
				if (pros != null && pros.size() > 0) {
					// addAll appends to the lists; getGoodsInfo runs only from onCreate, so they
					// are filled once.
					saleProperties.addAll(pros);
				}

				ArrayList<GoodsSkus> sks = goodsInfo.getSkus();

				if (sks != null && sks.size() > 0) {
					skuses.addAll(sks);
				}

				// Each SKU's "5:13,7:20" becomes ";5:13;7:20;;", giving skuList the same
				// semicolon-delimited pieces that resushTab builds for picks. A pair string that
				// splits into nothing is skipped.
				skuList.clear();
				// 把每个SKU的属性组合转成 ";a:b;c:d;;" 形式的字符串
				for (int i = 0; i < skuses.size(); i++) {
					GoodsSkus sku = skuses.get(i);
					String skyVal = sku.getPairs();
					String[] skss = skyVal.split(",");
					if (skss.length == 0) {
						continue;
					}
					String newSk = "";
					for (int j = 0; j < skss.length; j++) {
						newSk += skss[j] + ";";
					}
					String skyString = ";" + newSk + ";";
					skuList.add(skyString);
				}

				// Lays the values out in rows. Each value is measured without limits and its width
				// added to a running total. When the total reaches 5/6 of the screen width, the
				// row number goes up and the total resets. On a 1080 px screen the limit is 900,
				// so widths 300, 300 and 320 put the third value on row 2.
				final int screenWidth = SystemUtil.getScreenWidth(mActivity);
				int lineWith = 0;
				int num = 1;// 共有几行
				Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
				propIdList.clear();

				for (int i = 0; i < saleProperties.size(); i++) {

					final GoodsSaleProperties prop = saleProperties.get(i);
					propIdList.add(prop.getId() + "");
					lineWith = 0;
					num = 1;
					// The tag is the property id as an Integer; resushTab reads it back to look up
					// lineMap.
					final TypesLayout typeLayout = new TypesLayout(mActivity, prop);
					typeLayout.setTag(prop.getId());
					ArrayList<GoodsType> types = prop.getValues();

					for (int n = 0; n < types.size(); n++) {
						final GoodsType type = types.get(n);
						type.setLight(true);
						type.setSelected(false);
						TypeView typeView = new TypeView(mActivity, type);
						int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);// 父容器没有对子容器进行任何限制，子容器可以随便使用任何尺寸
						int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

						typeView.measure(w, h);

						typeView.getMeasuredHeight();
						int width = typeView.getMeasuredWidth();
						lineWith = lineWith + width;
						if (lineWith >= screenWidth * 5 / 6) {
							indexMap.put(num, n - 1);
							num++;
							lineWith = 0;
						}
						type.setWhatLine(num);
					}

					// Builds rows 1..num. Each row makes a fresh TypeView and listener for every
					// value but adds only those whose recorded row equals a.
					for (int a = 1; a <= num; a++) {
						TypeLinearLayout vtyLayout = new TypeLinearLayout(mActivity);

						for (int b = 0; b < types.size(); b++) {
							final GoodsType type = types.get(b);
							int whatLine = type.getWhatLine();
							TypeView typeView = new TypeView(mActivity, type);
							typeView.setTag(type);

							// Unlit values ignore taps. Within this property's rows, the tapped id
							// is toggled and every other value is deselected, so at most one value
							// per property is selected. resushTab then recomputes over all
							// properties.
							typeView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									GoodsType type = (GoodsType) v.getTag();
									if (!type.isLight()) {
										return;
									} else {
										int tCount = typeLayout.getCount();
										for (int j = 0; j < tCount; j++) {
											TypeLinearLayout typeLay = (TypeLinearLayout) typeLayout.getChild(j);
											int count = typeLay.getChildsCount();
											for (int k = 0; k < count; k++) {
												TypeView typeView = (TypeView) typeLay.getChildIndex(k);
												GoodsType gType = (GoodsType) typeView.getTag();
												int gtId = gType.getId();
												if (gtId == type.getId()) {
													if (gType.isSelected()) {
														gType.setSelected(false);
													} else {
														gType.setSelected(true);
													}
												} else {
													gType.setSelected(false);
												}
											}
										}
										resushTab(prop, typesLayout, type);
									}
								}
							});

							if (a == whatLine) {
								vtyLayout.addChildView(typeView);
							}
						}
						typeLayout.addChildView(vtyLayout);
					}

					typesLayout.addView(typeLayout);
				}
				progess.cancel();
			}
			progess.cancel();
			// The IM token request follows every detail response that reaches this point.
			if (session.isLogin()) {
				getRongToken();
			}
		}

		if (TaskName.RONG_IM_TOKEN.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}
			// Kept for the customer-service button, which opens chat only when it is non-empty.
			imToken = json.getString("model");
			connect(imToken);
		}

		if (TaskName.HANDLE_CAT.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				commentBtn.setEnabled(true);
			} else {
				// On success an implicit broadcast with action "updateCart" is sent, and the sheet
				// is closed.
				Intent bIntent = new Intent("updateCart");
				sendBroadcast(bIntent);
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
				commentBtn.setEnabled(true);
				commLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Any failed task, including read-time and share counters, cancels the dialog.
		if (progess != null) {
			progess.cancel();
		}
		if (TaskName.HANDLE_CAT.equals(task_name)) {
			commentBtn.setEnabled(true);
		}
	}

	/**
	 * An empty field is reset to "1" and gives 1; text that is not a number makes parseInt throw
	 * NumberFormatException.
	 */
	private int getBuyNum() {
		String num = buyNumTv.getText().toString().trim();
		if ("".equals(num)) {
			buyNumTv.setText("1");
			num = "1";
		}
		return Integer.parseInt(num);
	}

	/**
	 * When logged in, the amounts, in cents, are passed in a bundle to BuildOrderActivity with
	 * coupon fixed at 0 and the current stoke. When logged out, LoginActivity opens and the sheet
	 * stays visible.
	 */
	private void setOrder(GoodsSkus sku) {
		if (session.isLogin()) {
			int buyNum = getBuyNum();
			int coupon = 0;
			// Amounts are passed on in cents. With freight "8", price "12.50" and buyNum 3,
			// logisticsFee is 800, itemFee is 1250 and orderFee is 3*1250+800 = 4550. Each
			// amount is rounded to the nearest cent.
			int logisticsFee = (int) Math.round(Double.parseDouble(goodsInfo.getFreight()) * 100);// 运费
			int itemFee = (int) Math.round(Double.parseDouble(sku.getPrice()) * 100);// 单价
			int orderFeeNum = itemFee * buyNum;// 商品总价
			int orderFee = orderFeeNum + logisticsFee;// 实付款金额

			int itemId = goodsId;
			int skuId = sku.getId();

			Bundle bundle = new Bundle();
			// 订单信息实体
			bundle.putInt("orderFee", orderFee);
			bundle.putInt("coupon", coupon);
			bundle.putInt("logisticsFee", logisticsFee);
			// 购买数量
			bundle.putInt("buyNum", buyNum);
			// 商品信息
			bundle.putInt("itemId", itemId);
			bundle.putInt("skuId", skuId);
			// 商品单价
			bundle.putInt("itemFee", itemFee);
			bundle.putInt("stoke", stoke);

			jumpTo(BuildOrderActivity.class, bundle);
			commLayout.setVisibility(View.GONE);
		} else {
			jumpTo(LoginActivity.class);
		}

	}

	/**
	 * When logged in, it sends itemId, skuId, buyNum and the session token to the cart endpoint
	 * with op=1; the reply is handled under HANDLE_CAT. When logged out, LoginActivity opens.
	 */
	private void putGoodsIntoCat(GoodsSkus sku) {
		if (session.isLogin()) {
			int buyNum = getBuyNum();
			int logisticsFee = (int) (Double.parseDouble(goodsInfo.getFreight()) * 100);// 运费
			int itemFee = (int) (Double.parseDouble(sku.getPrice()) * 100);// 单价
			int orderFeeNum = itemFee * buyNum;// 商品总价
			int orderFee = orderFeeNum + logisticsFee;// 实付款金额

			int itemId = goodsId;
			int skuId = sku.getId();

			// The confirm button stays disabled until the HANDLE_CAT response or its error
			// callback re-enables it.
			commentBtn.setEnabled(false);
			TreeMap<String, String> map = new TreeMap<String, String>();
			int userId = session.getUserId();
			String token = session.getToken();
			VolleyRequest.JSONRequestPost(TaskName.HANDLE_CAT, mRequestQueue,
					"https://api.store.example/cart/cart_edit.html?op=1&token=" + token + "&userId=" + userId
							+ "&itemId=" + itemId + "&skuId=" + skuId + "&buyNum=" + buyNum,
					ChangeUtil.Map2Json(map), this);
		} else {
			jumpTo(LoginActivity.class);
		}
	}

	/**
	 * The reply is handled in requestCompleted under RONG_IM_TOKEN.
	 */
	private void getRongToken() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String token = session.getToken();
		VolleyRequest.JSONRequestPost(TaskName.RONG_IM_TOKEN, mRequestQueue,
				"https://api.store.example/im/get_token.html?userId=" + userId + "&token=" + token,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Shows a toast only for the first property with no pick, then stops. It returns nothing, so
	 * callers check the sizes again themselves.
	 */
	private void checkSkuMap() {
		for (int i = 0; i < saleProperties.size(); i++) {
			GoodsSaleProperties pro = saleProperties.get(i);
			int pId = pro.getId();
			String name = pro.getName();
			if (!skuMap.containsKey(pId)) {
				Toast.makeText(getApplicationContext(), "您还没有选择" + name, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * The onClick share path calls it with 1, 2 and goodsId. requestCompleted has no SHARE_NUM
	 * branch, so a successful reply is ignored.
	 */
	private void shareNum(int type, int action, int dateId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue,
				"https://api.store.example/counter.html?type=" + type + "&userId=" + userId + "&action=" + action
						+ "&dataId=" + dateId, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == shareBtn) {
			// Analytics and the share counter fire even when there is no share info; the dialog is
			// built only when there is.
			ShareInfo share = goodsInfo != null ? goodsInfo.getShareInfo() : null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("goodsId", String.valueOf(goodsId));
			MobclickAgent.onEvent(mActivity, "themeInfoShare", map);
			shareNum(1, 2, goodsId);
			if (share != null) {
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					bundle.putString("content_more", share.getContent2());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		} else if (v == buyNow) {
			// Opens the spec sheet; putCat records which bottom button was used, so the confirm
			// button knows where to go.
			putCat = false;
			commLayout.setVisibility(View.VISIBLE);
		} else if (v == putIntoCat) {
			putCat = true;
			commLayout.setVisibility(View.VISIBLE);
		} else if (v == commCloseBtn) {// 取消弹框
			commLayout.setVisibility(View.GONE);
		} else if (v == commentBtn) {

			// Three paths. An empty property list and a null list both use the first SKU. A
			// non-empty list requires a complete selection that matches a SKU.
			ArrayList<GoodsSaleProperties> salePList = goodsInfo.getSaleProperties();
			if (salePList != null) {
				int salePSize = salePList.size();
				if (salePSize == 0) {
					String numString = buyNumTv.getText().toString().trim();
					// Requires at least one SKU in the list.
					GoodsSkus sk = goodsInfo.getSkus().get(0);
					stoke = sk.getStock();
					// Quantity check against stock. With stoke 3 and input 5, the field becomes
					// "3", a toast shows and the method returns, so the user must confirm again.
					// With stoke 0 it only warns and returns. Input 0 is set to 1 and the flow
					// continues.
					if (numString != null && !"".equals(numString)) {
						int inputNum = Integer.parseInt(numString);
						if (inputNum > stoke) {
							if (stoke > 0) {
								buyNumTv.setText(String.valueOf(stoke));
								Toast.makeText(getApplicationContext(), "您最多只能买" + stoke + "件", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
								return;
							}
						} else if (inputNum == 0) {
							buyNumTv.setText("1");
						} else {
							buyNumTv.setText(String.valueOf(inputNum));
						}
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("snapId", String.valueOf(goodsId));
					MobclickAgent.onEvent(mActivity, "buildOrder", map);
					if (!putCat) {
						setOrder(sk);
					} else if (putCat) {
						putGoodsIntoCat(sk);
					}
				} else {
					// The missing-pick toast does not stop the flow; the stock check below uses
					// stoke from the last full match, or the product stock.
					checkSkuMap();
					String numString = buyNumTv.getText().toString().trim();
					if (numString != null && !"".equals(numString)) {
						int inputNum = Integer.parseInt(numString);
						if (inputNum > stoke) {
							if (stoke > 0) {
								buyNumTv.setText(String.valueOf(stoke));
								Toast.makeText(getApplicationContext(), "您最多只能买" + stoke + "件", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
								return;
							}
						} else if (inputNum == 0) {
							buyNumTv.setText("1");
						} else {
							buyNumTv.setText(String.valueOf(inputNum));
						}
					}

					// 获取所选的规格
					if (saleProperties.size() == skuMap.size()) {
						String skuString = getSkuString(skuMap);

						for (int i = 0; i < skuses.size(); i++) {
							GoodsSkus skus = skuses.get(i);
							if (skuString.equals(skus.getPairs())) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("snapId", String.valueOf(goodsId));
								MobclickAgent.onEvent(mActivity, "buildOrder", map);
								if (!putCat) {
									setOrder(skus);
								} else if (putCat) {
									putGoodsIntoCat(skus);
								}

							}
						}
					}
				}
			} else {
				String numString = buyNumTv.getText().toString().trim();
				GoodsSkus sk = goodsInfo.getSkus().get(0);
				stoke = sk.getStock();
				if (numString != null && !"".equals(numString)) {
					int inputNum = Integer.parseInt(numString);
					if (inputNum > stoke) {
						if (stoke > 0) {
							buyNumTv.setText(String.valueOf(stoke));
							Toast.makeText(getApplicationContext(), "您最多只能买" + stoke + "件", Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (inputNum == 0) {
						buyNumTv.setText("1");
					} else {
						buyNumTv.setText(String.valueOf(inputNum));
					}
				}
				if (!putCat) {
					setOrder(sk);
				} else if (putCat) {
					putGoodsIntoCat(sk);
				}
			}
		} else if (v == buyMinusBtn) {
			// Decrements only with a complete selection and a count above 1, and greys the minus
			// button when the count reaches 1.
			checkSkuMap();
			// 获取所选的规格
			if (saleProperties.size() == skuMap.size()) {
				getSkuString(skuMap);
				int buyNum = getBuyNum();
				if (buyNum > 1) {
					buyNum--;
					if (buyNum == 1) {
						buyMinusBtn.setBackgroundColor(getResources().getColor(R.color.grey_e7e7e7));
					}
					buyNumTv.setText(String.valueOf(buyNum));
				}
			}
		} else if (v == buyNumTv) {
			// Same check as checkSkuMap, written out inline.
			for (int i = 0; i < saleProperties.size(); i++) {
				GoodsSaleProperties pro = saleProperties.get(i);
				int pId = pro.getId();
				String name = pro.getName();
				if (!skuMap.containsKey(pId)) {
					Toast.makeText(getApplicationContext(), "您还没有选择" + name, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else if (v == buyAddBtn) {
			// Increments only while the count is below stoke. With stoke 2 and the field at 2, it
			// shows a toast instead.
			checkSkuMap();
			// 获取所选的规格
			if (saleProperties.size() == skuMap.size()) {
				getSkuString(skuMap);
				int buyNum = getBuyNum();
				if (buyNum >= stoke) {
					if (stoke == 0) {
						Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "库存仅剩" + stoke + "件", Toast.LENGTH_SHORT).show();
					}
				} else {
					buyNum++;
					if (buyNum > 1) {
						buyMinusBtn.setBackgroundColor(getResources().getColor(R.color.grey_737373));
					}
					buyNumTv.setText(String.valueOf(buyNum));
				}
			}
		} else if (v == spLayout) {
			commLayout.setVisibility(View.GONE);
		} else if (v == customBtn) {
			// The token request is asynchronous, so the tap that starts it still sees an empty
			// token and gets the busy toast; a later tap, after the reply, opens chat.
			if (session.isLogin() && (imToken == null || "".equals(imToken))) {
				getRongToken();
			}
			if (imToken != null && !"".equals(imToken)) {
				RongIM.getInstance().startCustomerServiceChat(SnapGoodsInfoActivity.this, "YOUR_CUSTOMER_SERVICE_ID",
						"在线客服");
			} else {
				if (!session.isLogin()) {
					jumpTo(LoginActivity.class);
				} else {
					Toast.makeText(getApplicationContext(), "客服忙，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == topSrollBtn) {
			// bottomFragment exists only after a successful detail response.
			bottomFragment.scrollToTop();
		}
	}

	// 连接融云IM服务（仅在主进程中）
	private void connect(String token) {
		// Connects only when the current process name equals the package name, i.e. in the main
		// process.
		if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The activity finishes on either branch, whatever the conversation fragment returns.
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(
				R.id.conversation);
		if (fragment != null && !fragment.onBackPressed()) {
			finish();
		} else {
			finish();
		}
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从相应的 Activity 接收微博请求或者微博响应
		HZShareHelper.getInstance(this).getWeiboShareAPI().handleWeiboResponse(intent, this);
	}

	/**
	 * 微博分享结果回调：0 成功，1 取消，2 失败。
	 */
	@Override
	public void onResponse(BaseResponse baseResponse) {
		switch (baseResponse.errCode) {
		case 0:
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects the IM client and removes the picker views built from the detail response.
		isLoop = false;
		RongIM.getInstance().disconnect();
		typesLayout.removeAllViews();
	}

	@Override
	public void openDetails(boolean smooth) {
		// ISlideCallback entry points, called by the fragments, that open or close the sliding
		// panel.
		mSlideDetailsLayout.smoothOpen(smooth);
	}

	@Override
	public void closeDetails(boolean smooth) {
		mSlideDetailsLayout.smoothClose(smooth);
	}

	/**
	 * INVISIBLE hides the scroll-to-top button but keeps its layout space.
	 */
	public void scorllBtnShow(boolean show) {
		if (show) {
			topSrollBtn.setVisibility(View.VISIBLE);
		} else {
			topSrollBtn.setVisibility(View.INVISIBLE);
		}
	}

}
