/*
 * Shows a paged, sortable list of goods for one channel, fetched from a remote list endpoint
 * through Volley. The list header holds sort tabs, and the screen also offers pull-to-refresh,
 * load-more when the last row becomes visible, a share dialog and a tap-through to goods details.
 * Every fetch goes through getWelfareList, and its reply arrives in requestCompleted or
 * requestEndedWithError. Those merge the page into preferGoodsList and hand the adapter a single
 * PreferenceModel wrapping all loaded goods. Any action that starts over resets order, sort,
 * pagenum, isPullUp, the lists and the footer together before fetching page 1.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.tordetra.adapter.WelfareListAdapter;
import com.tordetra.bean.PreferGood;
import com.tordetra.bean.PreferenceModel;
import com.tordetra.bean.ShareInfo;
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

public class WelfareHotActivity extends BaseActivity implements ISupportVolley, ErrorClickIntaface, WelfareListAdapter.WelfCallBack {

    /**
     * Intent extra key written by start and read by initParam.
     */
    private static final String PARAM_CHANNELID = "param_channelid";
    private WelfareHotActivity mActivity;
    private ErrorLoadLayout errorLoadLayout,smallErorLoadLayout;
    private PullToRefreshListView goodsListView;
    /**
     * Static, so it can be reached without an instance; onDestroy nulls it only while it still
     * points at this instance's queue, which ownRequestQueue keeps separately.
     */
    public static RequestQueue mRequestQueue;
    private RequestQueue ownRequestQueue;
    private ProgressDialog progess;
    private ImageView goBack,preferIcon,shareBtn,priceImg;
    private MyTextView mTv_title,newTv,saleTv,priceTv;
    private WelfareListAdapter adapter;
    private PreferenceModel preferModel;
    /**
     * Last successfully parsed reply; it stays null until the first page loads, which is why the
     * share button checks it.
     */
    WelfareListData welfareListData;
    private RelativeLayout newBtn,saleBtn,priceBtn;
    private Date startTime;

    /**
     * All goods loaded so far across pages, in page order; it is cleared whenever a reload starts
     * from page 1.
     */
    private ArrayList<PreferGood> preferGoodsList;
    private ArrayList<PreferenceModel> preferModelsList;
    private View head;
    private int channelId;
    /**
     * One-based page index sent to the server; each request asks for 10 items.
     */
    private int pagenum=1;
    /**
     * Server sort key set by the tabs: "ground", "volume" or "price".
     */
    private String order;
    /**
     * Sort direction: "", "desc" or "asc"; only the price tab makes it non-empty.
     */
    private String sort;
    /**
     * True while the footer view is attached to the list, so it is never added twice or removed
     * when absent.
     */
    private boolean isAdd=false;
    /**
     * True while the pending request is a load-more, so the reply handler appends instead of
     * replacing.
     */
    private boolean isPullUp=false;
    /**
     * Set once a page came back short or empty, meaning nothing further should be fetched.
     */
    private boolean notContinue=false;

    View foot;

    /** 底部添加 */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Loads the next page only while more may exist and at least a full page is listed.
            // After a 10-item first page, reaching the end sets pagenum to 2 and fetches. If that
            // page returns 4 items, notContinue turns true, so the next time the end is reached
            // the footer is attached instead.
            if (!notContinue && preferGoodsList.size() >= 10) {
                isPullUp = true;
                pagenum++;
                getWelfareList(order, sort, pagenum);
            } else if (!isAdd) {
                isAdd = true;
                goodsListView.getRefreshableView().addFooterView(foot);
            }

        }
    };

    /**
     * Opens this screen for the given channel, passing the id as an int extra.
     */
    public static void start(Context context,int channelId) {
        Intent starter = new Intent(context, WelfareHotActivity.class);
        starter.putExtra(PARAM_CHANNELID, channelId);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welfare_hot_activity);
        mActivity=this;
        mRequestQueue = Volley.newRequestQueue(this);
        ownRequestQueue = mRequestQueue;
        // Starts on the "ground" order with no direction, matching the first header tab.
        order="ground";
        sort="";
        initParam();
        initView();
        // The loading dialog is shown before the network check and cancelled again when offline,
        // so the error layout's no-network state replaces it.
        progess = SystemUtil.createLoadingDialog(this, "");
        progess.show();
        if(SystemUtil.isNetworkConnected(this)){
            errorLoadLayout.isLoadBg();
            getWelfareList(order, sort, pagenum);
        }else{
            progess.cancel();
            errorLoadLayout.isNoNet();
        }
    }

    private void initParam(){
        Bundle data = getIntent().getExtras();
        // Without extras channelId stays 0 and is still sent as the channel parameter.
        if(data != null){
            channelId = data.getInt(PARAM_CHANNELID);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WelfareHotActivity");
        MobclickAgent.onResume(this);
         // Marks when the screen became visible; onPause subtracts it to get the visible time in
         // milliseconds.
         startTime=new Date(System.currentTimeMillis());
        MobclickAgent.onEvent(mActivity, "diary_start");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Date endDate = new Date(System.currentTimeMillis());
        // startTime is set here because Android calls onResume before any onPause.
        long diff = endDate.getTime() - startTime.getTime();
        sendReadTime(diff);
        MobclickAgent.onPageEnd("WelfareHotActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this instance's queue so no further queued requests are processed; the static
        // field is nulled only if no newer instance has replaced it.
        ownRequestQueue.stop();
        if (mRequestQueue == ownRequestQueue) {
            mRequestQueue = null;
        }
    }

    private void initView(){
        mTv_title=(MyTextView)findViewById(R.id.welfare_title_tv);
        goBack=(ImageView)findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        errorLoadLayout=(ErrorLoadLayout)findViewById(R.id.error_layout);
        errorLoadLayout.setErrorCallBack(this);
        smallErorLoadLayout=(ErrorLoadLayout)findViewById(R.id.small_error_layout);
        smallErorLoadLayout.setVisibility(View.INVISIBLE);
        // foot is attached once paging ends; head holds the sort tabs and the channel icon and
        // scrolls as the list's first row.
        foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
        head= getLayoutInflater().inflate(R.layout.welfare_hot_list_head, null);
        newTv=(MyTextView)head.findViewById(R.id.prefer_new_tv);
        saleTv=(MyTextView)head.findViewById(R.id.prefer_buys_tv);
        priceTv=(MyTextView)head.findViewById(R.id.prefer_price_tv);
        priceImg=(ImageView) head.findViewById(R.id.price_tab_icon);
        newBtn=(RelativeLayout)head.findViewById(R.id.prefer_new_tab);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Greys the selected tab's text and resets the other two to black.
                newTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
                saleTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                priceTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                // Switching tabs restarts from page 1. It clears loaded goods, the adapter and the
                // footer before fetching, so the reply replaces the list.
                order="ground";
                sort="";
                isPullUp=false;
                pagenum=1;
                preferGoodsList.clear();
                adapter.clear();
                if(isAdd){
                    isAdd=false;
                    goodsListView.getRefreshableView().removeFooterView(foot);
                }
                getWelfareList(order, sort, pagenum);
            }
        });
        saleBtn=(RelativeLayout)head.findViewById(R.id.prefer_buys_tab);
        saleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                saleTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
                priceTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                order="volume";
                // Clearing sort means the next price tap starts again at descending.
                sort="";
                isPullUp=false;
                pagenum=1;
                preferGoodsList.clear();
                adapter.clear();
                if(isAdd){
                    isAdd=false;
                    goodsListView.getRefreshableView().removeFooterView(foot);
                }
                getWelfareList(order, sort, pagenum);
            }
        });
        priceBtn=(RelativeLayout)head.findViewById(R.id.prefer_price_tab);
        priceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                saleTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
                priceTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
                order="price";
                // Each price-tab tap flips the direction: "" and "asc" become "desc", and "desc"
                // becomes "asc". Three taps in a row give desc, asc, desc, and the icon switches
                // to match.
                if("".equals(sort)){
                    sort="desc";
                    priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_mtol_icon));
                }else if("desc".equals(sort)){
                    sort="asc";
                    priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_ltom_icon));
                }else if("asc".equals(sort)){
                    sort="desc";
                    priceImg.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.price_mtol_icon));
                }
                isPullUp=false;
                pagenum=1;
                preferGoodsList.clear();
                adapter.clear();
                if(isAdd){
                    isAdd=false;
                    goodsListView.getRefreshableView().removeFooterView(foot);
                }
                getWelfareList(order, sort, pagenum);
            }
        });
        shareBtn=(ImageView)findViewById(R.id.welfare_title_share_icon);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data may not be loaded yet
                ShareInfo share=welfareListData == null ? null : welfareListData.getShareInfo();
                // The reply's share fields are passed to the dialog fragment as string arguments
                // under the keys shown.
                if(share != null){
                    ShareDialogFragment shareDialogFragment=new ShareDialogFragment();
                    if(!shareDialogFragment.isAdded()){
                        Bundle bundle=new Bundle();
                        bundle.putString("share_title", share.getTitle());
                        bundle.putString("share_content", share.getContent());
                        bundle.putString("share_url", share.getUrl());
                        bundle.putString("share_image",share.getImage());
                        bundle.putString("content_more", share.getContent2());
                        shareDialogFragment.setArguments(bundle);
                        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        shareDialogFragment.show(ft, "shareDialogFragment");
                    }
                }
            }
        });

        preferIcon=(ImageView)head.findViewById(R.id.prefer_icon);
        // preferModel is one reused wrapper: each reply sets its items to the whole
        // preferGoodsList, and the adapter receives a one-element list holding it.
        preferModel=new PreferenceModel();
        preferGoodsList=new ArrayList<PreferGood>();
        preferModelsList=new ArrayList<PreferenceModel>();
        // This activity is the adapter's callback, so item taps arrive in ImageClick.
        adapter=new WelfareListAdapter(this,this);
        goodsListView = (PullToRefreshListView) findViewById(R.id.list_view);
        goodsListView.setFocusable(false);
        goodsListView.getRefreshableView().setAdapter(adapter);
        goodsListView.getRefreshableView().addHeaderView(head);
        goodsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refresh resets paging like a tab switch but keeps the current order
                // and sort.
                isPullUp=false;
                pagenum=1;
                preferGoodsList.clear();
                adapter.clear();
                if(isAdd){
                    isAdd=false;
                    goodsListView.getRefreshableView().removeFooterView(foot);
                }
                getWelfareList(order, sort, pagenum);
            }
        });
        goodsListView.setOnLastItemVisibleListener(lastItemVisibleListener);
    }

    private void sendReadTime(long time){
    }
    /**
     * Builds the query from the given order, sort and page, a fixed limit of 10, the channel id
     * and the session's invite code and user id. The POST body is the JSON of an empty map.
     */
    private void getWelfareList(String order,String sort,int pagenum) {
        TreeMap<String, String> map = new TreeMap<>();
        int userId = session.getUserId();
        String inviteCode = session.getBuyInviteCode();
        String url="https://api.mall.example/item/mall_item_list.html"+"?order="+order+"&sort="+sort+"&page="+pagenum+"&limit="+10+"&channel=";
        // The reply is routed back by the WELF_LIST task name to this activity's requestCompleted
        // or requestEndedWithError.
        VolleyRequest.JSONRequestPost(TaskName.WELF_LIST, mRequestQueue, "https://api.mall.example/item/mall_item_list.html"+"?order="+order+"&sort="+sort+"&page="+pagenum+"&limit="+10+"&channel="+channelId+"&inviteCode="+inviteCode+"&userId="+userId, ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void chanceAgain() {
        // A retry from the error layout re-requests the same order, sort and page without clearing
        // anything, using the same network check as onCreate.
        progess.show();
        if(SystemUtil.isNetworkConnected(this)){
            errorLoadLayout.isLoadBg();
            getWelfareList(order, sort, pagenum);
        }else{
            progess.cancel();
            errorLoadLayout.isNoNet();
        }
    }

    @Override
    public void requestStarted(String task_name) {
    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // Only list replies are handled; other task names are ignored.
        if(TaskName.WELF_LIST.equals(task_name)){
            String welfModelString=null;
            // The reply is read as JSON with "code", "message" and, on success, a "model" object.
            JSONObject json= JSON.parseObject(params.toString());
            String code=json.getString("code");
            String message=json.getString("message");
            // Any code other than "success" stops the dialog and refresh, hides both error layouts
            // and toasts the server's message, leaving the list as it was.
            if(!"success".equals(code)){
                progess.cancel();
                goodsListView.onRefreshComplete();
                errorLoadLayout.setVisibility(View.GONE);
                smallErorLoadLayout.setVisibility(View.GONE);
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }else {
                welfModelString = json.getString("model");
                welfareListData = JSON.parseObject(welfModelString, WelfareListData.class);
                ArrayList<String> imgs = new ArrayList<String>();
                imgs = welfareListData.getChannelImages();
                // A null title falls back to a fixed default title.
                mTv_title.setText(welfareListData.getTitle()==null?"福利社":welfareListData.getTitle());
                if (imgs != null && imgs.size() != 0) {
                    if (imgs != null && imgs.size() > 0) {
                        // Only the first channel image is shown. URLs starting with "http" load
                        // through loadImage, anything else through loadImageByUriStream, and load
                        // errors are only logged.
                        String icomUrl = imgs.get(0);
                        ImageLoader imgLoader = new ImageLoader(mActivity, R.mipmap.home_load_def);
                        try {
                            if (icomUrl != null && icomUrl.startsWith("http")) {
                                imgLoader.loadImage(icomUrl, preferIcon, true, false, true);
                            } else {
                                imgLoader.loadImageByUriStream(icomUrl, preferIcon, false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no channel images the header icon is hidden.
                    preferIcon.setVisibility(View.GONE);
                }
                ArrayList<PreferGood> items=new ArrayList<>();
                List<PreferGood> listDate=welfareListData.getItems();
                if (listDate.size() > 0) {
                    errorLoadLayout.setVisibility(View.GONE);
                    smallErorLoadLayout.setVisibility(View.GONE);
                    
                    // A non-load-more reply replaces earlier goods and re-allows paging; a
                    // load-more reply with fewer than 10 items marks the end.
                    if (isPullUp == false) {
                        notContinue=false;
                        preferGoodsList.clear();
                        adapter.clear();
                    }else if(listDate!=null&&listDate.size()<10){
                        notContinue=true;
                    }
                    if (listDate != null && listDate.size() > 0) {
                        // A first page shorter than 10 items ends paging at once and attaches the
                        // footer here, while a short load-more page leaves the footer to the next
                        // last-item event. For example, 7 items on page 1 show 7 rows plus the
                        // footer.
                        if(isPullUp==false && notContinue==false && listDate.size()<10){
                            notContinue=true;
                            isAdd=true;
                            goodsListView.getRefreshableView().addFooterView(foot);
                        }

                        preferGoodsList.addAll(listDate);
                    }
                    preferModel.setItems(preferGoodsList);
                    preferModelsList.clear();
                    preferModelsList.add(preferModel);
                    // The adapter is rebuilt from the one wrapper each time rather than appended
                    // to.
                    adapter.clear();
                    adapter.addAll(preferModelsList);
                    adapter.notifyDataSetChanged();
                    goodsListView.onRefreshComplete();
                    
                } else {
                    // An empty page means no more data, and the footer is attached if not already
                    // present.
                    notContinue=true;
                    if(!isAdd){
                        isAdd=true;
                        goodsListView.getRefreshableView().addFooterView(foot);
                    }
                    preferGoodsList.addAll(listDate);
                    preferModel.setItems(preferGoodsList);
                    preferModelsList.clear();
                    preferModelsList.add(preferModel);
                    adapter.clear();
                    adapter.addAll(preferModelsList);
                    adapter.notifyDataSetChanged();
                    goodsListView.onRefreshComplete();
                    // When nothing is loaded at all, such as an empty first page, the small
                    // no-content layout shows instead of the full-screen error.
                    if (preferGoodsList.size() == 0) {
                        errorLoadLayout.setVisibility(View.GONE);
                        smallErorLoadLayout.setVisibility(View.VISIBLE);
                        smallErorLoadLayout.isNoContent();
                    }
                }
                // The dialog is cancelled on every successful reply, empty or not.
                progess.cancel();
            }
        }

    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // A failed list request shows the full-screen error layout in its no-network state, from
        // which chanceAgain retries.
        if(TaskName.WELF_LIST.equals(task_name)){
            progess.cancel();
            goodsListView.onRefreshComplete();
            errorLoadLayout.setVisibility(View.VISIBLE);
            errorLoadLayout.isNoNet();
        }
    }

    @Override
    public void ImageClick(PreferGood item) {
        // Opens the goods detail screen with the tapped item's id under "goodsId".
        int id = item.getId();
        Bundle b = new Bundle();
        b.putInt("goodsId", id);
        jumpTo(SnapGoodsInfoActivity.class, b);
    }
}
