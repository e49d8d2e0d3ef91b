/*
 * Hosts five tabs, each one an activity, and handles tab taps itself. A second tap on home or
 * diary broadcasts a scroll-to-top action. Tapping me or cart while logged out opens LoginActivity
 * instead of switching tabs, and any other tap switches tabs. When the launching intent carries
 * tabs, its extras go to the home tab, and openLink uses the same extras to open one detail page
 * or the mall tab. A receiver for GoFirstAction lets other screens switch the tab by index; it is
 * registered in onCreate and removed in onDestroy.
 */
package com.tordetra.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.contents.MySession;

/**
 * 主页面：底部五个tab（首页、福利社、日记、我的、购物车），每个tab是一个页面。
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * These indexes follow the order of the addTab calls in onCreate and are compared with
	 * getCurrentTab and with the tag set on each tab view.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_MALL = 1;
	private static final int TAB_DIARY = 2;
	private static final int TAB_ME = 3;
	private static final int TAB_CART = 4;

	private TabHost tabHost;
	private MySession session = MySession.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();

		// 首页带上启动页传来的参数（tabs 等）；没有 tabs 时不带，首页按没有频道打开
		Intent homeIntent = new Intent(this, HomePageActivity.class);
		if (getIntent().hasExtra("tabs")) {
			// Copies every extra of the launching intent, not only tabs.
			homeIntent.putExtras(getIntent());
		}
		addTab("home", R.string.tab_home, homeIntent);
		addTab("mall", R.string.tab_mall, new Intent(this, WelfareNewPageActivity.class));
		addTab("diary", R.string.tab_diary, new Intent(this, DiaryPageActivity.class));
		addTab("me", R.string.tab_me, new Intent(this, MyPageActivity.class));
		addTab("cart", R.string.tab_cart, new Intent(this, CatPageActivity.class));
		// 点击由这里处理：再次点击回顶部，未登录跳登录
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View tab = tabHost.getTabWidget().getChildTabViewAt(i);
			// The tag holds the tab index that onClick reads back; setting a listener here
			// replaces the tab widget's own switching.
			tab.setTag(i);
			tab.setOnClickListener(this);
		}

		registerBoradcastReceiver();
		// Runs after the tabs exist, because the mall case switches tabs.
		openLink(getIntent().getExtras());
	}

	private void addTab(String tag, int label, Intent intent) {
		// 标签单行显示（三个字的“福利社”“购物车”不折行）
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.main_tab_label, tabHost.getTabWidget(), false);
		indicator.setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}

	/**
	 * 处理启动页传来的购物码和链接
	 */
	private void openLink(Bundle data) {
		if (data == null) {
			return;
		}
		if (data.containsKey("inviteCode")) {
			// Saved whichever link key follows.
			session.setBuyInviteCode(data.getString("inviteCode"));
		}
		// Only the first matching key in this chain is acted on. Values are id strings parsed to
		// int; for example, an evaluation value of "12" opens EvaInfoActivity with evaId 12.
		if (data.containsKey("evaluation")) {
			Intent intent = new Intent(this, EvaInfoActivity.class);
			intent.putExtra("evaId", Integer.parseInt(data.getString("evaluation")));
			startActivity(intent);
		} else if (data.containsKey("sexyTopicDetail")) {
			Intent intent = new Intent(this, ThemeInfoActivity.class);
			intent.putExtra("themeId", Integer.parseInt(data.getString("sexyTopicDetail")));
			startActivity(intent);
		} else if (data.containsKey("product")) {
			Intent intent = new Intent(this, SnapGoodsInfoActivity.class);
			intent.putExtra("goodsId", Integer.parseInt(data.getString("product")));
			startActivity(intent);
		} else if (data.containsKey("noteDetail")) {
			Intent intent = new Intent(this, DiaryInfoPageActivity.class);
			intent.putExtra("diaryId", Integer.parseInt(data.getString("noteDetail")));
			startActivity(intent);
		} else if (data.containsKey("userCenter")) {
			Intent intent = new Intent(this, PersonMorePageActivity.class);
			intent.putExtra("personId", Integer.parseInt(data.getString("userCenter")));
			intent.putExtra("showView", "person");
			intent.putExtra("startType", "person");
			startActivity(intent);
		} else if (data.containsKey("albumDetail")) {
			AlbumDetailActivity.start(this, Integer.parseInt(data.getString("albumDetail")));
		} else if (data.containsKey("mallSpecial")) {
			WelfareHotActivity.start(this, Integer.parseInt(data.getString("mallSpecial")));
		} else if (data.containsKey("mall")) {
			tabHost.setCurrentTab(TAB_MALL);
		}
	}

	@Override
	public void onClick(View v) {
		// The index comes from the tag set in onCreate.
		int index = (Integer) v.getTag();
		int current = tabHost.getCurrentTab();
		if (index == TAB_HOME && current == TAB_HOME) {
			// 再次点击首页，列表回顶部
			sendBroadcast(new Intent("homeGoTop"));
		} else if (index == TAB_DIARY && current == TAB_DIARY) {
			sendBroadcast(new Intent("notesGoTop"));
		} else if ((index == TAB_ME || index == TAB_CART) && !session.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			tabHost.setCurrentTab(index);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("GoFirstAction");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 切换tab的广播（支付完成、我的订单、登录页返回）
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GoFirstAction".equals(intent.getAction())) {
				// The select extra chooses the tab; if it is missing, home (0) is used.
				tabHost.setCurrentTab(intent.getIntExtra("select", TAB_HOME));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
