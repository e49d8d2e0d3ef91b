/*
 * Hosts four order lists (all, unpaid, awaiting delivery, awaiting receipt) as fragments in a
 * ViewPager beneath a row of tabs with a sliding underline. Tapping a tab moves the pager. Each
 * page selection recolors the tab labels, slides the underline to that slot and broadcasts an
 * action for the matching list to reload. A registered receiver takes broadcasts carrying pending
 * counts and shows them as badges on three tabs. The back button and the back key act alike: with
 * from equal to "me" the activity just finishes; otherwise it broadcasts a request for the main
 * screen's tab 3, opens MainActivity and finishes.
 */
package com.tordetra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.view.MainViewPager;
import com.talbetra.view.MyTextView;
import com.tordetra.fragment.AllOrdersFragment;
import com.tordetra.fragment.UnTakeOrdersFragment;
import com.tordetra.fragment.UndeliveryOrdersFragment;
import com.tordetra.fragment.UnpaidOrdersFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单 --> 界面
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener {

	private MyOrdersActivity mActivity;


	private RelativeLayout mTab1, mTab2, mTab3, mTab4;

	public MainViewPager viewPager;
	public List<Fragment> fragments = new ArrayList<>();
	private ImageView mTabImg;

	private int zero;
	private int one;
	private int two;
	private int three;

	private int mScreenWidth;// 屏幕宽度
	private int mUnderLineWidth;// 游标宽度
	/**
	 * Pixel x where the underline currently rests; it is the start point of the next slide.
	 */
	private int mUnderLineFromX = 0;// 游标索引

	private ImageView goBack;// 返回键

	// 全部订单
	private MyTextView allOrderTabTv;

	// 待支付订单
	private MyTextView unPayOrderTabTv;

	// 待配送订单
	private MyTextView unDevarderTabTv;

	// 待收货订单
	private MyTextView unTakeOrderTabTv;

	// 待支付订单
	private MyTextView unPayTv;
	// 待配送订单
	private MyTextView unDisTv;
	// 待收货订单
	private MyTextView unTakeTv;

	private FragmentManager fragmentManager;

	private String activityName = "MyOrdersActivity";

	/**
	 * Read from the launching intent; only the value "me" makes back navigation simply finish.
	 */
	private String from;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders_activity);
		mActivity = this;
		// Without extras, from stays null, which the back handlers treat the same as any value
		// other than "me".
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			from = extras.getString("from");
		}
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each tab takes a quarter of the screen; on a 1080 px wide screen the underline is 270 px
		// and tab 2 begins at 540.
		mUnderLineWidth = mScreenWidth / 4;

		one = mUnderLineWidth;
		two = one * 2;
		three = one * 3;

		// Registered before initView, but broadcasts are handled on the main thread after onCreate
		// returns, when the badge views are bound; onDestroy unregisters it.
		registerBoradcastReceiver();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTab1 = (RelativeLayout) findViewById(R.id.all_order);
		mTab2 = (RelativeLayout) findViewById(R.id.unpaid_order);
		mTab3 = (RelativeLayout) findViewById(R.id.undelivery_order);
		mTab4 = (RelativeLayout) findViewById(R.id.untake_order);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		allOrderTabTv = (MyTextView) findViewById(R.id.all_order_tab_tv);
		 // 选中
		allOrderTabTv.setTextColor(getResources().getColor(
				R.color.black_754c24));
		TextPaint notetp = allOrderTabTv.getPaint();
		// All four labels are bold; only the color marks the selected tab.
		notetp.setFakeBoldText(true);

		unPayOrderTabTv = (MyTextView) findViewById(R.id.unpaid_tab_tv);
		 // 默认
		unPayOrderTabTv.setTextColor(getResources().getColor(
				R.color.grey_666666));
		TextPaint unpayPaint = unPayOrderTabTv.getPaint();
		unpayPaint.setFakeBoldText(true);
		unDevarderTabTv = (MyTextView) findViewById(R.id.undis_tab_tv);
		 // 默认
		unDevarderTabTv.setTextColor(getResources().getColor(
				R.color.grey_666666));
		TextPaint unDevaPaint = unDevarderTabTv.getPaint();
		unDevaPaint.setFakeBoldText(true);
		unTakeOrderTabTv = (MyTextView) findViewById(R.id.untake_tab_tv);
		 // 默认
		unTakeOrderTabTv.setTextColor(getResources().getColor(
				R.color.grey_666666));
		TextPaint unTakePaint = unTakeOrderTabTv.getPaint();
		unTakePaint.setFakeBoldText(true);

		unPayTv = (MyTextView) findViewById(R.id.unpaid_tab_num_tv);
		unDisTv = (MyTextView) findViewById(R.id.undis_tab_num_tv);
		unTakeTv = (MyTextView) findViewById(R.id.untake_tab_num_tv);

		// Each tab's index matches the position of its fragment in the fragments list filled
		// below.
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));
		// 根据fragment个数设置下划线的长度
		ViewGroup.LayoutParams laParams = mTabImg.getLayoutParams();
		// The underline is 4 px tall and one tab wide.
		laParams.height = 4;
		laParams.width = mUnderLineWidth;
		mTabImg.setLayoutParams(laParams);
		mTabImg.setVisibility(View.VISIBLE);
		fragments.add(new AllOrdersFragment());
		fragments.add(new UnpaidOrdersFragment());
		fragments.add(new UndeliveryOrdersFragment());
		fragments.add(new UnTakeOrdersFragment());

		fragmentManager = getSupportFragmentManager();

		viewPager = (MainViewPager) findViewById(R.id.viewPager);
		// With four pages, a limit of 4 keeps every fragment view attached, so swiping never calls
		// destroyItem on a neighbor.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 加载显示前安页面改变监听器
		viewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * 滑动时，游标位置刷新
	 * @param index
	 */
	private void doUnderLineAnimation(int index) {
		// Slides from the last resting x to the target slot; with 270 px tabs, moving from tab 0
		// to tab 3 goes from 0 to 810.
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX,
				mUnderLineWidth * index, 0, 0);// 平移动画
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The animation moves only the drawing, so fillAfter keeps the underline shown at its end
		// point.
		animation.setFillAfter(true);// 定位动画
		animation.setDuration(150);// 设置动画时间
		mTabImg.startAnimation(animation);
		// Recording the end point makes the next slide start where this one stopped.
		mUnderLineFromX = mUnderLineWidth * index;
	}

	@Override
	public void onClick(View v) {
		if (v == goBack){
			if ("me".equals(from)) {
				mActivity.finish();
			} else {
				// Sent before jumpTo so the main screen can switch to tab 3 when it comes forward.
				Intent mIntent = new Intent("GoFirstAction");
				mIntent.putExtra("select", 3);
				sendBroadcast(mIntent);
				jumpTo(MainActivity.class);
				this.finish();
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("me".equals(from)) {
				mActivity.finish();
			} else {
				Intent mIntent = new Intent("GoFirstAction");
				mIntent.putExtra("select", 3);
				sendBroadcast(mIntent);
				jumpTo(MainActivity.class);
				this.finish();
			}
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 标题栏切换Tab的监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		// 进行切换fragment调用此方法
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which updates colors, underline and the
			// reload broadcast.
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * viewPager的适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the fragment's view, so the page key is compared with the
			// view itself.
			return view == object;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position)
					.getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				// The fragment is added without a container, under its class name as tag.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				// Running the transaction at once creates the fragment's view, so getView is not
				// null just below.
				fragmentManager.executePendingTransactions();
			}

			// The parent check keeps a view that is already attached from being added a second
			// time.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}

			return fragment.getView();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 页面选中时调用
		public void onPageSelected(int position) {
			// Each position sends its own reload action, highlights only its own label and slides
			// the underline to that slot.
			switch (position) {
			case 0:
				// 刷新全部订单
				Intent mIntent = new Intent("rushAllOrders");
				sendBroadcast(mIntent);
				allOrderTabTv.setTextColor(getResources().getColor(
						R.color.black_754c24)); // 选中
				unPayOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unDevarderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unTakeOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				doUnderLineAnimation(0);
				break;
			case 1:
				// 刷新未支付订单
				Intent mUnPayIntent = new Intent("rushUnPayOrders");
				sendBroadcast(mUnPayIntent);
				allOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unPayOrderTabTv.setTextColor(getResources().getColor(
						R.color.black_754c24)); // 选中
				unDevarderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unTakeOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				doUnderLineAnimation(1);
				break;
			case 2:
				// 刷新未发货订单
				Intent mUnDelIntent = new Intent("rushUndeliveryOrders");
				sendBroadcast(mUnDelIntent);
				allOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unPayOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unDevarderTabTv.setTextColor(getResources().getColor(
						R.color.black_754c24)); // 选中
				unTakeOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				doUnderLineAnimation(2);
				break;
			case 3:
				// 刷新待收货订单
				Intent mUnTakeIntent = new Intent("rushUnTakeOrders");
				sendBroadcast(mUnTakeIntent);
				allOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unPayOrderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unDevarderTabTv.setTextColor(getResources().getColor(
						R.color.grey_666666)); // 默认
				unTakeOrderTabTv.setTextColor(getResources().getColor(
						R.color.black_754c24)); // 选中
				doUnderLineAnimation(3);
				break;
			default:
				break;
			}
		}
	}

	IntentFilter myIntentFilter;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// All three count actions carry the number in "ordersNum", defaulting to 0; a count of
			// 0 hides the badge with INVISIBLE, which keeps its space in the layout.
			if (action.equals("ordersWaitNum")) {// 待支付订单条数
				int num = intent.getIntExtra("ordersNum", 0);
				unPayTv.setText(String.valueOf(num));
				if (num == 0) {
					unPayTv.setVisibility(View.INVISIBLE);
				} else {
					unPayTv.setVisibility(View.VISIBLE);
				}

			}
			if (action.equals("ordersDeliveryNum")) {// 待配送订单条数
				int num = intent.getIntExtra("ordersNum", 0);
				unDisTv.setText(String.valueOf(String.valueOf(num)));
				if (num == 0) {
					unDisTv.setVisibility(View.INVISIBLE);
				} else {
					unDisTv.setVisibility(View.VISIBLE);
				}
			}
			if (action.equals("ordersTakeNum")) {// 待收货订单条数
				int num = intent.getIntExtra("ordersNum", 0);
				unTakeTv.setText(String.valueOf(String.valueOf(num)));
				if (num == 0) {
					unTakeTv.setVisibility(View.INVISIBLE);
				} else {
					unTakeTv.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ordersWaitNum");
		myIntentFilter.addAction("ordersDeliveryNum");
		myIntentFilter.addAction("ordersTakeNum");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the registration made in onCreate, so the receiver no longer updates badges on
		// views of a closed activity.
		unregisterReceiver(mBroadcastReceiver);
	}

}
