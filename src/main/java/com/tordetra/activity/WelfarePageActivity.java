/*
 * Shows a welfare shopping page: a header with an auto-rotating banner pager, three sort tabs and
 * a preference icon, above a pull-to-refresh list of goods requested 10 per page. onCreate builds
 * the views, starts a background thread that posts to handler every 4 seconds to advance the
 * banner, and requests the home data. Each request goes through the shared Volley queue, and its
 * result comes back through requestCompleted or requestEndedWithError, told apart by task name.
 * The home response fills the banners, the preference icon and the first goods page, while list
 * responses from the sort tabs or from reaching the last item replace or extend preferGoodsList.
 * The fields pagenum, isPullUp, notContinue and isAdd together track the next page, whether a
 * response appends or replaces, whether more pages may be requested, and whether the footer is
 * attached.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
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
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.ImageLoader;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.BannerPagerAdapter;
import com.tordetra.adapter.WelfareListAdapter;
import com.tordetra.bean.BannerHome;
import com.tordetra.bean.PreferGood;
import com.tordetra.bean.PreferenceModel;
import com.tordetra.bean.ShareInfo;
import com.tordetra.bean.WelfareHomeData;
import com.tordetra.bean.WelfareListData;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as its own Volley callback, error-layout retry target and list-adapter item callback, so
 * all three kinds of event come back into the methods below.
 */
public class WelfarePageActivity extends BaseActivity implements ISupportVolley,ErrorClickIntaface,WelfareListAdapter.WelfCallBack
{
	private WelfarePageActivity mActivity;
	/**
	 * Static, so it outlives one instance; onCreate stops any queue left by an earlier instance
	 * before replacing it, and every request in this class goes through it.
	 */
	public static RequestQueue mRequestQueue;
	private ProgressDialog progess;
	private String order;// ground---新品 volume---热销 price--价格
	/**
	 * Stays empty for the new and sales tabs; only the price tab cycles it between desc and asc.
	 */
	private String sort;// desc--从高到低 asc--从低到高
	private PullToRefreshListView goodsListView;
	private WelfareListAdapter adapter;
	/**
	 * Footer shown once no more pages exist; isAdd records whether it is attached so it is not
	 * added twice or removed when absent.
	 */
	View foot;
	private RelativeLayout newBtn;
	private RelativeLayout saleBtn;
	private RelativeLayout priceBtn;
	private MyTextView priceTv;
	private MyTextView saleTv;
	private MyTextView newTv;
	private ImageView priceImg;
	private ImageView shareBtn;
	/**
	 * 1-based page number sent as the page parameter; reset to 1 on a tab click or pull-down, and
	 * raised by one for each next-page request.
	 */
	private int pagenum = 1;
	private ImageView preferIcon;
	/**
	 * Holds just the single preferModel, which wraps preferGoodsList, the accumulated goods; this
	 * one-element list is what the adapter receives.
	 */
	private ArrayList<PreferenceModel> preferModelsList;
	private ArrayList<PreferGood> preferGoodsList;
	private PreferenceModel preferModel;
	private boolean isAdd = false;
	/**
	 * True while the last list request was for a next page, so its response appends to the list
	 * instead of replacing it.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a page returns fewer than 10 items or none, which blocks further next-page requests
	 * until a reset clears it.
	 */
	private boolean notContinue = false;
	private ErrorLoadLayout errorLoadLayout;
	// home_banner=================
	private ViewPager viewPager;
	private BannerPagerAdapter bannerPagerAdapter;
	private ArrayList<BannerHome> bannerGoods;
	private MyTextView bannerNumTv;
	/**
	 * Banner count as text, used as the denominator of the n/total indicator.
	 */
	private String numString;
	/**
	 * Volatile because the banner thread reads it while onDestroy clears it on the main thread.
	 */
	private volatile boolean isLoop = true;
	private WelfareHomeData homeData;
	private ErrorLoadLayout smallErorLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welfare_page_activity);
		mActivity = this;
		// 获取网络请求队列的实例
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(this);

		order = "ground";// 新品
		sort = "";
		initView();
		// handler轮询线程
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while (isLoop)
				{
					// The thread wakes every 4000 ms and checks isLoop again after sleeping, so
					// nothing is posted once onDestroy has cleared it during the sleep; the
					// handler then moves the banner on the main thread.
					SystemClock.sleep(4000);
					if (isLoop)
					{
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();

		progess = SystemUtil.createLoadingDialog(this, "");
		// The dialog is shown before the connectivity check and cancelled at once when offline,
		// leaving the full-screen error layout, whose retry calls chanceAgain.
		progess.show();
		if (SystemUtil.isNetworkConnected(this))
		{
			// 联网获取首页number
			errorLoadLayout.isLoadBg();
			getHomeWelData();
		}
		else
		{
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("WelfarePageActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		startTime = new Date(System.currentTimeMillis());
		MobclickAgent.onEvent(mActivity, "diary_start");
	}

	protected void onPause()
	{
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Time visible since the last onResume; e.g. resumed at 10000 ms and paused at 25000 ms
		// gives 15000.
		long millis = endDate.getTime() - startTime.getTime();
		sendReadTime(millis);
		MobclickAgent.onPageEnd("WelfarePageActivity");
		MobclickAgent.onPause(this);
	}

	private Date startTime;

	private void sendReadTime(long millis)
	{
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Advances the banner one page per message and wraps from the last index back to 0;
			// with 3 banners the pages go 0, 1, 2, 0.
			int n = viewPager.getCurrentItem();
			int last = bannerGoods.size() - 1;
			if (n == last)
			{
				viewPager.setCurrentItem(0);
			}
			else
			{
				viewPager.setCurrentItem(n + 1);
			}
		};
	};

	public void onDestroy()
	{
		super.onDestroy();
		// Clearing isLoop ends the banner thread after its current sleep, and removing pending
		// messages keeps an already-queued banner step from running after destruction.
		isLoop = false;
		handler.removeCallbacksAndMessages(null);
		viewPager.removeAllViews();
	}

	private void initView()
	{
		bindViewWithClick(R.id.go_back);
		errorLoadLayout = (ErrorLoadLayout)findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		smallErorLoadLayout = (ErrorLoadLayout)findViewById(R.id.small_error_layout);
		smallErorLoadLayout.setVisibility(View.INVISIBLE);
		foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
		View head = getLayoutInflater().inflate(R.layout.welfare_page_list_head, null);
		viewPager = (ViewPager)head.findViewById(R.id.banner_pager);
		bannerNumTv = (MyTextView)head.findViewById(R.id.banner_num);
		bannerGoods = new ArrayList<BannerHome>();

		preferModel = new PreferenceModel();
		// The adapter wraps the same bannerGoods list, so a later clear and addAll on it plus
		// notifyDataSetChanged refresh the pager without a new adapter.
		bannerPagerAdapter = new BannerPagerAdapter(bannerGoods, getLayoutInflater(), "diaryBannerClick");
		viewPager.setAdapter(bannerPagerAdapter);

		
		newTv = (MyTextView)head.findViewById(R.id.prefer_new_tv);
		saleTv = (MyTextView)head.findViewById(R.id.prefer_buys_tv);
		priceTv = (MyTextView)head.findViewById(R.id.prefer_price_tv);
		priceImg = (ImageView)head.findViewById(R.id.price_tab_icon);
		// 新品
		newBtn = (RelativeLayout)head.findViewById(R.id.prefer_new_tab);
		newBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The selected tab is drawn in grey and the other two in dark text.
				newTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
				saleTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				priceTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				order = "ground";// 新品
				sort = "";
				// Switching tab returns to page 1, empties the goods and the adapter, and detaches
				// the footer before requesting the first page in the new order.
				isPullUp = false;
				pagenum = 1;
				preferGoodsList.clear();
				adapter.clear();
				if (isAdd)
				{
					isAdd = false;
					goodsListView.getRefreshableView().removeFooterView(foot);
				}
				getWelfareList(order,sort,pagenum);
			}
		});
		// 热销
		saleBtn = (RelativeLayout)head.findViewById(R.id.prefer_buys_tab);
		saleBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				newTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				saleTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
				priceTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				order = "volume";
				sort = "";
				isPullUp = false;
				pagenum = 1;
				preferGoodsList.clear();
				adapter.clear();
				if (isAdd)
				{
					isAdd = false;
					goodsListView.getRefreshableView().removeFooterView(foot);
				}
				getWelfareList(order,sort,pagenum);
			}
		});
		// 价格
		priceBtn = (RelativeLayout)head.findViewById(R.id.prefer_price_tab);
		priceBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				newTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				saleTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				priceTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
				order = "price";
				// The first click on price picks desc and later clicks toggle, e.g. empty, desc,
				// asc, desc, with the arrow icon to match; only the other tabs set sort back to
				// empty, so returning to price after them starts again at desc.
				if("".equals(sort)){
					sort = "desc";//高到低
					priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_mtol_icon));
				}else{
					if ("desc".equals(sort))
					{
						sort = "asc";//低到高
						priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_ltom_icon));
					}else if("asc".equals(sort)){
						sort = "desc";//高到低
						priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_mtol_icon));
					}
				}
				isPullUp = false;
				pagenum = 1;
				preferGoodsList.clear();
				adapter.clear();
				if (isAdd)
				{
					isAdd = false;
					goodsListView.getRefreshableView().removeFooterView(foot);
				}
				getWelfareList(order,sort,pagenum);
			}
		});
		//分享按钮
		shareBtn = (ImageView)findViewById(R.id.welfare_title_share_icon);
		shareBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Sharing works only after home data has arrived and carries share info; before
				// that the click does nothing.
				ShareInfo share = homeData != null ? homeData.getShareInfo() : null;
				if(share!=null){
					ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
					if (!shareDialogFragment.isAdded())
					{
						Bundle bundle = new Bundle();
						bundle.putString("share_title", share.getTitle());
						bundle.putString("share_content", share.getContent());
						bundle.putString("share_url", share.getUrl());
						bundle.putString("share_image",share.getImage());
						bundle.putString("content_more",share.getContent2());

						shareDialogFragment.setArguments(bundle);

						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						// 设置容器视图和送增的片段之间的过渡动画
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						shareDialogFragment.show(ft, "shareDialogFragment");
					}
				}
			}
		});
		
		//开始预约专属图标
		preferIcon = (ImageView)head.findViewById(R.id.prefer_icon);
		preferIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				jumpTo(WelfareHotActivity.class);
			}
		});

		preferGoodsList = new ArrayList<PreferGood>();
		preferModelsList = new ArrayList<PreferenceModel>();
		// Passed this twice, as the context and as the WelfCallBack that receives ImageClick.
		adapter = new WelfareListAdapter(this,this);
		goodsListView = (PullToRefreshListView)findViewById(R.id.list_view);
		goodsListView.setFocusable(false);
		goodsListView.getRefreshableView().setAdapter(adapter);
		goodsListView.getRefreshableView().addHeaderView(head);
		goodsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down reloads from the home endpoint rather than the list endpoint, so
				// banners and the first goods page are replaced together.
				isPullUp = false;
				pagenum = 1;
				
				preferGoodsList.clear();
				adapter.clear();
				if (isAdd)
				{
					isAdd = false;
					goodsListView.getRefreshableView().removeFooterView(foot);
				}
				getHomeWelData();
			}
		});
		goodsListView.setOnLastItemVisibleListener(lastItemVisibleListener);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// position is 0-based, so page 0 of 5 banners shows 1/5.
				bannerNumTv.setText(String.valueOf(position + 1) + "/" + numString);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/*
	 * 监听,滑到末尾时加载下一页或添加FootView
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
	{
		@Override
		public void onLastItemVisible()
		{
			// A next page is requested only while paging is open and at least 10 goods are loaded;
			// otherwise the footer is attached once. E.g. with 10 goods loaded and notContinue
			// false, pagenum goes from 1 to 2 and page 2 is requested.
			if (!notContinue && preferGoodsList.size() >= 10)
			{
				isPullUp = true;
				pagenum = pagenum + 1;
				getWelfareList(order,sort,pagenum);
			}
			else
			{
				if (!isAdd)
				{
					isAdd = true;
					goodsListView.getRefreshableView().addFooterView(foot);
				}
			}
		}
	};

	/**
	 * 
	 * 获取福利界面数据
	 */
	private void getHomeWelData()
	{
		// The POST body comes from an empty map; the invite code and user id travel only in the
		// query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		
		String inviteCode = session.getBuyInviteCode();
		String url = "https://api.shop.example/item/mall_home.html?inviteCode="+inviteCode+"&userId="+userId;
		VolleyRequest.JSONRequestPost(TaskName.WELF_HOME, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 
	 * 获取福利列表数据
	 * 
	 * @param order
	 * @param sort
	 * @param page
	 */
	private void getWelfareList(String order, String sort, int page)
	{
		TreeMap<String, String> map = new TreeMap<String, String>();
		session.getUserId();
		
		// Each page asks for 10 items, the same size the 10-item checks in lastItemVisibleListener
		// and requestCompleted use to decide whether more pages exist.
		String url = "https://api.shop.example/item/mall_item_list.html?order="+order+"&sort="+sort+"&page="+page+"&limit=10&channel=";
		VolleyRequest.JSONRequestPost(TaskName.WELF_LIST, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name)
	{
	}

	@Override
	public void requestCompleted(String task_name, Object params)
	{
		// Both task branches parse a JSON object with code, message and model, and read model only
		// when code equals success.
		if (TaskName.WELF_HOME.equals(task_name))
		{
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// On a non-success code, the message is shown and both error layouts are hidden. The
			// method returns before the banners or the list are touched; a pull-down refresh has
			// already cleared the list before the request.
			if (!"success".equals(code))
			{
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				goodsListView.onRefreshComplete();
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				return;
			}
			String welfModelString = json.getString("model");
			homeData = JSON.parseObject(welfModelString,WelfareHomeData.class);
			//处理轮播图
			List<BannerHome> listDate = new ArrayList<BannerHome>();
			listDate = homeData.getBannerModel().getBanners();
			bannerGoods.clear();
			bannerGoods.addAll(listDate);
			// 轮播图
			numString = String.valueOf(bannerGoods.size());
			// The indicator starts at 1/total because a new banner list is shown from its first
			// page.
			bannerNumTv.setText("1/" + numString);
			bannerPagerAdapter.notifyDataSetChanged();
			
			//开始预约专属
			String icomUrl = homeData.getPreferenceModel().get(0).getImage();
			ImageLoader imgLoader = new ImageLoader(mActivity,R.mipmap.home_load_def);
			try {
				if (icomUrl != null && icomUrl.startsWith("http")) {
					imgLoader.loadImage(icomUrl,preferIcon,true,false,true);
				}
				else { imgLoader.loadImageByUriStream(icomUrl,preferIcon,false,true);
				}
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
			//处理下面列表
			List<PreferGood> goodslistDate = new ArrayList<PreferGood>();
			goodslistDate = homeData.getItemModel().getItems();
			if (goodslistDate.size() > 0)
			{
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				// When isPullUp is false the response replaces the list and paging is opened
				// again.
				if (!isPullUp)
				{
					notContinue = false;
					preferGoodsList.clear();
					adapter.clear();
				}
				else
				{
					if (goodslistDate != null && goodslistDate.size() < 10)
					{
						notContinue = true;
					}
				}

				if (goodslistDate != null && goodslistDate.size() > 0)
				{
					// A first page shorter than 10 is also the last, so paging stops and the
					// footer is attached now; e.g. 7 items set notContinue and show the footer,
					// while exactly 10 leave paging open.
					if (!isPullUp && !notContinue)
					{
						if (goodslistDate.size() < 10)
						{
							notContinue = true;
							isAdd = true;
							goodsListView.getRefreshableView().addFooterView(foot);
						}
					}
					preferGoodsList.addAll(goodslistDate);
				}
				preferModel.setItems(preferGoodsList);
				preferModelsList.clear();
				preferModelsList.add(preferModel);

				// The adapter is given one model wrapping the whole accumulated list, so it is
				// cleared and refilled with that single model on every response.
				adapter.clear();
				adapter.addAll(preferModelsList);

				adapter.notifyDataSetChanged();
				goodsListView.onRefreshComplete();
			}
			else
			{
				if (!isAdd)
				{
					isAdd = true;
				}

				preferGoodsList.addAll(goodslistDate);
				preferModel.setItems(preferGoodsList);
				preferModelsList.clear();
				preferModelsList.add(preferModel);

				adapter.clear();
				adapter.addAll(preferModelsList);
				adapter.notifyDataSetChanged();
				goodsListView.onRefreshComplete();
				// An empty goods list shows the small in-list no-content layout instead of the
				// full-screen error layout.
				if(goodslistDate.size()==0){
					errorLoadLayout.setVisibility(View.GONE);
					smallErorLoadLayout.setVisibility(View.VISIBLE);
					smallErorLoadLayout.isNoContent();
				}
			}
			progess.cancel();
		}
		if (TaskName.WELF_LIST.equals(task_name))
		{
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A failed list response shows only the message and leaves the list and paging fields
			// as they are.
			if (!"success".equals(code))
			{
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}else{
				String welfModelString = json.getString("model");
				
				WelfareListData welfareListData = JSON.parseObject(welfModelString,WelfareListData.class);
				//处理下面列表
				List<PreferGood> listDate = new ArrayList<PreferGood>();
				listDate = welfareListData.getItems();
				if (listDate.size() > 0)
				{
					if (!isPullUp)
					{
						notContinue = false;
						preferGoodsList.clear();
						adapter.clear();
					}
					else
					{
						// A next page with fewer than 10 items is the last; e.g. page 3 returning
						// 4 items appends them and sets notContinue.
						if (listDate != null && listDate.size() < 10)
						{
							notContinue = true;
						}
					}

					if (listDate != null && listDate.size() > 0)
					{
						if (!isPullUp && !notContinue)
						{
							if (listDate.size() < 10)
							{
								notContinue = true;
								isAdd = true;
								goodsListView.getRefreshableView().addFooterView(foot);
							}
						}
						preferGoodsList.addAll(listDate);
					}
					preferModel.setItems(preferGoodsList);
					preferModelsList.clear();
					preferModelsList.add(preferModel);

					adapter.clear();
					adapter.addAll(preferModelsList);

					adapter.notifyDataSetChanged();
					goodsListView.onRefreshComplete();
				}
				else
				{
					// An empty page stops paging and attaches the footer if it is not already
					// there.
					notContinue = true;
					if (!isAdd)
					{
						isAdd = true;
						goodsListView.getRefreshableView().addFooterView(foot);
					}

					preferGoodsList.addAll(listDate);
					preferModel.setItems(preferGoodsList);
					preferModelsList.clear();
					preferModelsList.add(preferModel);

					adapter.clear();
					//这个地方就是一个bean集合传入
					adapter.addAll(preferModelsList);
					adapter.notifyDataSetChanged();
					goodsListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error)
	{
		// Any failure ends the dialog and the refresh indicator, but only a failed home request
		// brings up the full-screen no-network layout, so a failed list page leaves the current
		// list in view.
		progess.cancel();
		goodsListView.onRefreshComplete();
		if (TaskName.WELF_HOME.equals(task_name))
		{
			errorLoadLayout.setVisibility(View.VISIBLE);
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.go_back:
				finish();
				break;
		}
	}


	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// A second back press within 2000 ms of the first exits the app; otherwise the hint is
			// shown, the time recorded and the event consumed. E.g. presses at 0 and 1500 ms exit;
			// presses at 0 and 2500 ms show the hint twice.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return result;
			}
			else
			{
				MobclickAgent.onKillProcess(this);
				SystemUtil.exit(this);
			}
		}

		// Keys other than menu get the default handling, including a back press that reached the
		// exit branch; the menu key is consumed by returning true.
		if(keyCode != KeyEvent.KEYCODE_MENU)
		{
			result = super.onKeyDown(keyCode, event);
	    } 
		return result;
	}
	
	/**再试一次
	 * 
	 */
	@Override
	public void chanceAgain()
	{
		// Repeats the loading steps of onCreate, so a retry behaves the same as the first load,
		// offline case included.
		progess.show();
		if (SystemUtil.isNetworkConnected(this))
		{
			//联网获取首页number
			errorLoadLayout.isLoadBg();
			getHomeWelData();
		}
		else
		{
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	public void ImageClick(PreferGood item)
	{
		// Opens the goods detail screen with the tapped item's id under goodsId.
		int id = item.getId();
		Bundle bundle = new Bundle();
		bundle.putInt("goodsId", id);
		jumpTo(SnapGoodsInfoActivity.class, bundle);

	}
}
