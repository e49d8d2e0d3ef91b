/*
 * Runs the launch screen: it picks one of three splash images, records any deep-link target and
 * invite code in a Bundle, and loads the home category tabs. Online, the tabs come from the
 * server, are numbered by position, cached in the session as a delimited string, and read back
 * into the Bundle. Offline, the cached string is parsed instead. Both paths end by sending message
 * 2000 to the handler after 1.5 s, which waits 2 s more and opens MainActivity with the Bundle.
 * onDestroy cancels the timer, pending messages and all requests.
 */
package com.tordetra.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.tordetra.bean.HomeData;
import com.tordetra.bean.HomeTab;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用启动欢迎页
 *
 * 功能： 获取首页分类，等
 */
public class StartActivity extends BaseActivity implements ISupportVolley {
	/**
	 * Instance queue, created in onCreate and cancelled wholesale in onDestroy.
	 */
	public  RequestQueue mRequestQueue;
	private ImageView startOne;
	private ImageView startTwo;
	private ImageView startThree;
	private ImageView startImage;
	/**
	 * Holds the most recent server tab list; it is cleared before each refill.
	 */
	private ArrayList<HomeTab> homeTabs;
	/**
	 * Carries the deep-link keys, the invite code and the "tabs" list to MainActivity.
	 */
	private Bundle bundle;
	private int who;
	/**
	 * One timer schedules both the 1.5 s delay and the 2 s delay before leaving; onDestroy cancels
	 * it.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		mRequestQueue = Volley.newRequestQueue(this);
		homeTabs=new ArrayList<HomeTab>();
		initView();

		MobclickAgent.setDebugMode(false);
		MobclickAgent.enableEncrypt(false);
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);//android 普通用户场景
		MobclickAgent.onEvent(this, "startApp");

		// Created before any branch writes to it, so the deep-link, offline and response paths can
		// all add keys.
		bundle = new Bundle();
		// 接收url
		Uri uri = getIntent().getData();
		// Without launch data no link keys are set and the invite code is not added.
		if (uri != null) {
			String uriString = uri.toString();
			// Matching is by substring and the first hit wins, so only one target key is stored;
			// the value is read from the query parameter of the same name.
			if (uriString.contains("evaluation")) {
				String dataId =uri.getQueryParameter("evaluation");
				bundle.putString("evaluation", dataId);
			}else if (uriString.contains("sexyTopicDetail")) {
				String dataId =uri.getQueryParameter("sexyTopicDetail");
				bundle.putString("sexyTopicDetail", dataId);
			}else if (uriString.contains("product")) {
				String dataId =uri.getQueryParameter("product");
				bundle.putString("product", dataId);
			}else if (uriString.contains("noteDetail")) {
				String dataId =uri.getQueryParameter("noteDetail");
				bundle.putString("noteDetail", dataId);
			}else if (uriString.contains("userCenter")) {
				String dataId =uri.getQueryParameter("userCenter");
				bundle.putString("userCenter", dataId);
			}else if (uriString.contains("albumDetail")) {
				String dataId =uri.getQueryParameter("albumDetail");
				bundle.putString("albumDetail", dataId);
			}else if (uriString.contains("mallSpecial")) {
				// "mallSpecial" contains "mall", so it is checked first
				String dataId =uri.getQueryParameter("mallSpecial");
				bundle.putString("mallSpecial", dataId);
			}else if (uriString.contains("mall")) {
				String dataId =uri.getQueryParameter("mall");
				bundle.putString("mall", dataId);
			}
			// Stored even when the link has no inviteCode parameter, in which case the value is
			// null.
			String inviteCode = uri.getQueryParameter("inviteCode");
			bundle.putString("inviteCode", inviteCode);
		}
		if (SystemUtil.isNetworkConnected(this)) {
			getHomeContent();
		} else {
			//读取本地缓存的
			String localTabs = session.gethomeTabs();
			// With no cache, no "tabs" entry is added and the screen still moves on.
			if (localTabs != null && !"".equals(localTabs)) {
				// The cache holds one "id&name&index" entry per tab, separated by commas. The name is
				// stored Uri-encoded, so a "&" or "," in it cannot split the entry. A non-numeric id or
				// index makes parseInt throw.
				String[] lts = localTabs.split(",");
				ArrayList<HomeTab> htbs = new ArrayList<HomeTab>();
				for (int i = 0; i < lts.length; i++) {
					String[] t = lts[i].split("&");
					HomeTab h = new HomeTab();
					int id=Integer.parseInt(t[0]);
					String name=Uri.decode(t[1]);
					int index=Integer.parseInt(t[2]);
					h.setId(id);
					h.setName(name);
					h.setIndex(index);
					htbs.add(h);
				}

				bundle.putParcelableArrayList("tabs", htbs);
			}
			// 开启一个定时器1.5秒之后发一个消息进行下一步操作

			TimerTask tast = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2000);
				}
			};
			timer.schedule(tast, 1500);

		}
	}

	/**
	 * 获取首页分类
	 */
	private void getHomeContent() {
		int userId = session.getUserId();
		// Only the user id goes in the query; the reply arrives in requestCompleted or
		// requestEndedWithError.
		String url="https://api.mall.example/home_content.html?version=4&userId="+ userId;
		VolleyRequest.JSONRequestGet(TaskName.HOME_CONTENT,mRequestQueue, url, this);
	}

	private void initView() {
		startImage = (ImageView) findViewById(R.id.start_pic);
		startOne = (ImageView) findViewById(R.id.start_one);
		startTwo = (ImageView) findViewById(R.id.start_two);
		startThree = (ImageView) findViewById(R.id.start_three);

		// Math.random() is below 1, so the truncated product is 0, 1 or 2, and exactly one splash
		// image stays visible.
		who = (int) (Math.random() * 3);
		switch (who) {
		case 0:
			startOne.setVisibility(View.VISIBLE);
			startTwo.setVisibility(View.GONE);
			startThree.setVisibility(View.GONE);
			break;
		case 1:
			startOne.setVisibility(View.GONE);
			startTwo.setVisibility(View.VISIBLE);
			startThree.setVisibility(View.GONE);
			break;
		case 2:
			startOne.setVisibility(View.GONE);
			startTwo.setVisibility(View.GONE);
			startThree.setVisibility(View.VISIBLE);
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1000 fades the start picture out with start_out, hides it when the animation
			// ends, and then continues as message 2000.
			if (msg.what == 1000) {
				Animation anim = AnimationUtils.loadAnimation(
						StartActivity.this, R.anim.start_out);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						startImage.setVisibility(View.GONE);
						handler.sendEmptyMessage(2000);
					}

				});
				startImage.startAnimation(anim);
			} else {

				// Any other message waits 2000 ms on the timer thread, then opens MainActivity
				// with the Bundle and finishes this screen.
				TimerTask tast = new TimerTask() {
					@Override
					public void run() {
						jumpTo(MainActivity.class, bundle);
						finish();
					}
				};
				timer.schedule(tast, 2000);
			}
		}
	};

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.HOME_CONTENT.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if ("success".equals(code)) {
				// 嵌套解析model
				String homeDataSting = json.getString("model");
				HomeData homeData=JSON.parseObject(homeDataSting, HomeData.class);
				if (homeData != null) {
					// Tabs are taken from the category model; a failed parse gives a null
					// HomeData, which goes straight to goNext.
					List<HomeTab> tabs = homeData.getCategoryModel().getCategories();
					homeTabs.clear();
					homeTabs.addAll(tabs);
					String homeTabsString="";
					// With no tabs, nothing is cached and the screen moves on without tabs.
					if (homeTabs.size()>0) {
						for (int i = 0; i < homeTabs.size(); i++) {
							HomeTab item = homeTabs.get(i);
							//重新定义排序
							item.setIndex(i);
							// Each entry becomes "id&encodedName&index,"; a tab with id 5 and name
							// "A&B" at position 0 gives "5&A%26B&0,". The trailing comma leaves no
							// empty entry, because split drops trailing empty strings.
							homeTabsString+= item.getId()+"&"+Uri.encode(item.getName())+"&"+item.getIndex()+",";
						}
						// Overwrites the cache that the offline path reads on a later launch.
						session.setHomeTabs(homeTabsString);
						
						//读取本地存储的tabs
						String localTabs = session.gethomeTabs();
						if (localTabs != null && !"".equals(localTabs)) {
							String[] lts = localTabs.split(",");
							ArrayList<HomeTab> htbs = new ArrayList<HomeTab>();
							for (int i = 0; i < lts.length; i++) {
								String[] t = lts[i].split("&");
								HomeTab h = new HomeTab();
								int id=Integer.parseInt(t[0]);
								String name=Uri.decode(t[1]);
								int index=Integer.parseInt(t[2]);
								h.setId(id);
								h.setName(name);
								h.setIndex(index);
								htbs.add(h);
							}
							bundle.putParcelableArrayList("tabs", htbs);
						}
						
						// 开启一个定时器1.5秒之后发一个消息进行下一步操作
						goNext();
					} else {
						goNext();
					}
				} else {
					goNext();
				}
			} else {
				// A non-success code shows the server message and still moves on with whatever the
				// Bundle already holds.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				goNext();
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (TaskName.HOME_CONTENT.equals(task_name)) {
			// A network error on the tab request still leads to MainActivity, with no fresh tabs.
			goNext();
		}
	}

	private void goNext() {
		// Shared tail of the online paths: after 1500 ms the handler receives message 2000, like
		// the offline branch of onCreate.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2000);
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// Stops pending timer jumps, queued handler messages and in-flight requests, so none of
		// their callbacks run after this screen is gone.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		super.onDestroy();
	}
}
