/*
 * Hosts the home screen: a horizontally scrolling row of channel tabs above a ViewPager with one
 * HomeTabFragment per channel, plus a grid overlay that lists the same channels. Tabs come from
 * the launching intent or from a HOME_CONTENT reply in requestCompleted. Both paths run initNav
 * before initViewPager, because initViewPager reads the tab views that initNav builds.
 * MyOnPageChangeListener keeps the tab row in step with the pager: it slides the underline image
 * while the user drags, recolours and marks the selected tab, and broadcasts the ids of the
 * selected page and its neighbours. The time between onResume and onPause is posted to an event
 * log as reading duration.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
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
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyGridView;
import com.tordetra.adapter.HomeTabsAdapter;
import com.tordetra.bean.HomeData;
import com.tordetra.bean.HomeTab;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.HomeTabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class HomePageActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley {

	/**
	 * Set in onResume and read in onPause, so the measured span covers one visible period of the
	 * screen.
	 */
	private Date startTime;
	/**
	 * Created once with the application context and shared by all instances; mRequestQueue is the
	 * per-instance reference that the request helpers receive.
	 */
	private static RequestQueue sRequestQueue;
	public RequestQueue mRequestQueue;
	private ViewPager pager;
	/**
	 * Fragment集合
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * Tab数据集合
	 */
	private ArrayList<HomeTab> homeTabs;
	/**
	 * 滚动条位置迁移数
	 */
	private int beginPosition, endPosition, item_width;
	/**
	 * 获取屏幕宽度
	 */
	private int mScreenWidth;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	/**
	 * 下划线
	 */
	private ImageView mImageView;
	private ArrayList<RelativeLayout> tabLayouts;
	private HomePageActivity mActivity;
	private RelativeLayout moreTabBtn;
	private RelativeLayout allTabsLayot;
	private RelativeLayout closeTabsLayotBtn;
	private MyGridView tabGridView;
	private HomeTabsAdapter gridAdapter;
	private RelativeLayout spScroll;
	/**
	 * 判断是否移动结束
	 */
	private boolean isEnd;
	private int currentFragmentIndex;

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, so the result rounds to
	 * the nearest pixel: 39dp at density 1.5 gives 58.5 + 0.5 = 59.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_page_activity);
		mActivity = this;
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue = sRequestQueue;
		homeTabs = new ArrayList<HomeTab>();
		// The tab list arrives as a parcelable list under "tabs"; without extras, homeTabs stays
		// empty and no tabs or pages are built.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ArrayList<HomeTab> tabs = extras.getParcelableArrayList("tabs");
			homeTabs.addAll(tabs);
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Usable row width is the screen minus 60dp, for example 1080px at density 3.0 gives 1080
		// - 180 = 900.
		mScreenWidth = dm.widthPixels - HomePageActivity.dip2px(this, 60);
		
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		// One fifth of the row, rounded: 900 / 5.0 + 0.5 gives 180, so five tabs fill the visible
		// row and the underline is exactly one tab wide.
		item_width = (int) (mScreenWidth / 5.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;
		
		pager = (ViewPager) findViewById(R.id.pager);

		moreTabBtn = (RelativeLayout) findViewById(R.id.more_tab_view);
		allTabsLayot = (RelativeLayout) findViewById(R.id.more_tabs_view);
		
		
		tabGridView = (MyGridView) findViewById(R.id.home_all_tabs_grid);
		gridAdapter = new HomeTabsAdapter(mActivity, R.layout.home_tab_grid_item);
		tabGridView.setAdapter(gridAdapter);
		gridAdapter.setItems(homeTabs);
		gridAdapter.notifyDataSetChanged();
		
		spScroll = (RelativeLayout) findViewById(R.id.sp_scroll_view);
		// Returning true consumes every touch on this view, so touches do not reach whatever lies
		// beneath it.
		spScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		closeTabsLayotBtn = (RelativeLayout) findViewById(R.id.more_close_view);
		closeTabsLayotBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTabsLayot.setVisibility(View.GONE);
			}
		});

		moreTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allTabsLayot.setVisibility(View.VISIBLE);
			}
		});
		
		tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selects the page by the tab's stored index rather than its grid position;
				// requestCompleted sets each index to its list position.
				int index = homeTabs.get(position).getIndex();
				pager.setCurrentItem(index);
				allTabsLayot.setVisibility(View.GONE);
			}
		});

		// Order matters: initViewPager reads tabLayouts, which only initNav creates.
		initNav(homeTabs);
		initViewPager(homeTabs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomePageActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		startTime = new Date(System.currentTimeMillis());
		MobclickAgent.onEvent(mActivity, "startHome");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Elapsed milliseconds, for example 90000 after a minute and a half on screen; sent
		// unchanged as the du parameter.
		long diff = endDate.getTime() - startTime.getTime();// 这样得到的差值是毫秒级别
		sendReadTime(diff);
		MobclickAgent.onPageEnd("HomePageActivity");
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 提交阅读时长
	 * @param time
	 */
	private void sendReadTime(long time) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String UUID = session.getLocalUUID();
		// The duration, user id and local UUID all travel in the query string; the map stays
		// empty.
		VolleyRequest.JSONRequestPost(
				TaskName.SEND_READ_TIME,
				mRequestQueue,
				"https://api.demo.example/event/event_log.html?eventId=E_CHAN_ART&dataId=" + "&userId=" + userId + "&s=1" + "&uuid=" + UUID + "&du=" + time,
				ChangeUtil.Map2Json(map), HomePageActivity.this);
	
	}
	
	

	
	/**
	 * 获取频道列表
	 */
	private void getHomeTabs() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestGet(TaskName.HOME_CONTENT,
				mRequestQueue,
				"https://api.demo.example/home_content.html?version=4" + "&userId=" + userId,
				HomePageActivity.this);

	}

	/**
	 * Builds one HomeTabFragment per tab and passes the tab id as the string argument "tabId", so
	 * fragment i belongs to tab i.
	 */
	private void initViewPager(List<HomeTab> tabs) {
		fragments = new ArrayList<Fragment>();
		int size = tabs.size();
		for(int i = 0; i < size; i++){
			Bundle data = new Bundle();
			HomeTab tab = tabs.get(i);
			data.putString("tabId", "" + tab.getId());
			HomeTabFragment fragment = new HomeTabFragment();
			fragment.setArguments(data);
			
			fragments.add(fragment);
		}
		
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		
		pager.setAdapter(fragmentPagerAdapter);
		// The adapter already holds this list from its constructor, so setFragments first removes
		// those same fragments through a committed and executed transaction, then keeps the list
		// and notifies the pager.
		fragmentPagerAdapter.setFragments(fragments);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
		
		// 没有频道时不标记选中项
		if (tabLayouts.size() > 0 && homeTabs.size() > 0) {
			TextView title = (TextView) tabLayouts.get(0).getChildAt(0);
			title.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
			
			homeTabs.get(0).setSelect(true);
		}
	}

	/**
	 * Adds one fixed-width cell per tab to the scroll row, each holding a centred TextView as
	 * child 0 and tagged with its position, which onClick and the page listener rely on.
	 */
	private void initNav(List<HomeTab> tabs) {
		tabLayouts = new ArrayList<RelativeLayout>();
		
		int size = tabs.size();
		for(int i = 0; i < size; i++) {
			RelativeLayout layout = new RelativeLayout(HomePageActivity.this);
			TextView view = new TextView(HomePageActivity.this);
			view.setText(tabs.get(i).getName());
			view.setGravity(Gravity.CENTER_VERTICAL);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			
			// The cell width uses integer division before adding 0.5f, so it is mScreenWidth / 5
			// truncated (903 gives 180); the height is 39dp.
			mLinearLayout.addView(layout, (int)(mScreenWidth / 5 + 0.5f), HomePageActivity.dip2px(mActivity, 39));
			layout.setOnClickListener(this);
			layout.setTag(i);
			tabLayouts.add(layout);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the channel list reply is handled; the SEND_READ_TIME reply is ignored.
		if(TaskName.HOME_CONTENT.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				String homeDataSting = json.getString("model");
				HomeData homeData = JSON.parseObject(homeDataSting, HomeData.class);
				if(homeData!=null){
					// 网络请求返回的数据
					List<HomeTab> tabs = homeData.getCategoryModel().getCategories();
					homeTabs.clear();
					homeTabs.addAll(tabs);
					if(homeTabs.size()>0){
						// Indices are renumbered 0..n-1 so that the grid's click handler maps each
						// tab to its pager page.
						for(int i=0;i<homeTabs.size();i++){
							HomeTab item = homeTabs.get(i);
							item.setIndex(i);
						}
						initNav(homeTabs);
						initViewPager(homeTabs);
					}
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position set in initNav.
		pager.setCurrentItem((Integer) v.getTag());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press shows a hint and records the time; a second press within 2000 ms
			// ends the process. Pressing at 10000 ms and again at 11500 ms exits, while a second
			// press at 12500 ms only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(HomePageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
				return isRet;
			} else {
				MobclickAgent.onKillProcess(HomePageActivity.this);
				SystemUtil.exit(this);
			}
		}
		// The menu key is not passed on and is reported as handled; other keys get the default
		// handling.
		if(keyCode != KeyEvent.KEYCODE_MENU){
			isRet = super.onKeyDown(keyCode, event);	
		}
		return isRet;
	}
	/**
	 * Starting at 0 means the first back press is always far more than 2000 ms after the recorded
	 * time, so it only shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * Pages are the given Fragment list, and the adapter can swap that list for a new one.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;

		private ArrayList<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * Reporting POSITION_NONE for every object makes notifyDataSetChanged drop and re-request
		 * all pages, so a swapped list takes effect.
		 */
		@Override
		public int getItemPosition(Object object) {
			return FragmentPagerAdapter.POSITION_NONE;
		}

		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}

			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			// Moves the underline from its last dragged x to the chosen tab's left edge, e.g. from
			// 405 to 540 for position 3 with width 180.
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			// The "tabRush" broadcast carries the ids of the selected tab, then its previous and
			// next neighbours when they exist; at position 0 of three tabs it sends the ids of
			// tabs 0 and 1.
			Intent mIntent = new Intent("tabRush");
			int previousPosition = position - 1;
			int nextPosition = position + 1;
			ArrayList<String> tabIds = new ArrayList<String>();
			tabIds.add(""+homeTabs.get(position).getId());
			if(previousPosition >= 0) {
				tabIds.add(""+homeTabs.get(previousPosition).getId());
			}
			if(nextPosition < homeTabs.size()) {
				tabIds.add(""+homeTabs.get(nextPosition).getId());
			}
			mIntent.putStringArrayListExtra("tabIds", tabIds);
			sendBroadcast(mIntent);
			
			// Indexes homeTabs with the same i as tabLayouts, so both lists must be the same
			// length and in the same order.
			for (int i = 0; i < tabLayouts.size(); i++) {
				TextView t = (TextView) tabLayouts.get(i).getChildAt(0);
				HomeTab selectTab = homeTabs.get(i);
				if(i == position) {
					selectTab.setSelect(true);
					t.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				}else{
					selectTab.setSelect(false);
					t.setTextColor(mActivity.getResources().getColor(R.color.grey_666666));
				}
			}
			
			// Refreshes the grid so its items reflect the new selection flags.
			gridAdapter.notifyDataSetChanged();
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				// With a zero duration the underline jumps at once, and fillAfter keeps it at the
				// end position.
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Scrolls the row so the selected tab sits third from the left: index 4 with width
				// 180 scrolls to 360.
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 2) * item_width, 0);
				
			}
		}

		/**
		 * While dragging, endPosition follows the finger: with current index 2, width 180 and
		 * offset 0.25 toward the next page it becomes 360 + 45 = 405; dragging back (position 1,
		 * offset 0.75) gives 360 - 45 = 315.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				// Each short animation starts where the previous one ended, because beginPosition
				// is then set to endPosition, so the underline moves in small steps.
				mAnimation.setDuration(2);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}

		}

		public void onPageScrollStateChanged(int state) {
			// State 1 is dragging, which resumes tracking; state 2 is settling, which stops
			// onPageScrolled from moving the underline.
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// If the pager settles back on the page it started from, the underline snaps back
				// to that tab and endPosition is reset to match.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(2);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}

			}

		}
	}

}
