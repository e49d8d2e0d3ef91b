/*
 * Builds the lower, scrollable part of a goods detail screen from the GoodsInfo passed under the
 * key "info". A WebView renders the HTML description, and two tabs switch between that rich-text
 * section and a section of property and service rows. onCreateView reads the arguments;
 * onViewCreated creates the WebView in code, sets its zoom from the screen width and fills in the
 * rows; onDestroy tears the WebView down. A touch listener on the ScrollView tells the hosting
 * SnapGoodsInfoActivity when to show or hide its scroll-to-top button, and scrollToTop hides it
 * again, so this fragment must be hosted by that activity.
 */
package com.tordetra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.talbetra.view.MyWebView;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.bean.GoodsInfo;
import com.tordetra.bean.GoodsPropertie;
import com.tordetra.bean.GoodsServiceInfo;
import com.tordetra.view.GoodInfoPropView;

import java.util.ArrayList;

public class SnapButtomScrollViewFragment extends SnapBaseFragment implements View.OnClickListener {
    private GoodsInfo goodsInfo;
    private MyTextView richTab;
    private MyTextView serviceTab;
    private RelativeLayout richTabLayout;
    private RelativeLayout serviceTabLayout;
    private LinearLayout propLayout;
    private LinearLayout serviceLayout;
    private MyWebView webView;
    private FrameLayout mWebViewContainer;
    private ScrollView btmScroll;
    private MyTextView sevenRefund;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            goodsInfo = (GoodsInfo) bundle.getSerializable("info");
        }
        // Inflating with no parent means the root's layout params from XML are not applied, and
        // the returned view is attached by the fragment system.
        return inflater.inflate(R.layout.buttom_scroll_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        richTab = (MyTextView) view.findViewById(R.id.rich_tab);
        richTab.setOnClickListener(this);
        serviceTab = (MyTextView) view.findViewById(R.id.sevice_tab);
        serviceTab.setOnClickListener(this);

        richTabLayout = (RelativeLayout) view.findViewById(R.id.rich_info_layout);
        serviceTabLayout = (RelativeLayout) view.findViewById(R.id.service_info_layout);
        propLayout = (LinearLayout) view.findViewById(R.id.props_layout);
        serviceLayout = (LinearLayout) view.findViewById(R.id.services_layout);

        /*一开始 显示图文详情*/
        richTabLayout.setVisibility(View.VISIBLE);
        serviceTabLayout.setVisibility(View.GONE);
        mWebViewContainer = (FrameLayout) view.findViewById(R.id.web_view_container);
        // The WebView is built with the application context and added to web_view_container in
        // code, which lets onDestroy detach and destroy that exact instance.
        webView = new MyWebView(getActivity().getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebViewContainer.addView(webView);
        btmScroll = (ScrollView) view.findViewById(R.id.snap_buttom_scroll);
        btmScroll.setOnTouchListener(new TouchListenerImpl());
        sevenRefund = (MyTextView) view.findViewById(R.id.seven_refund);
        /*webview兼容手机处理*/
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The display width in pixels chooses the initial zoom percentage. A width of 1080 or more
        // uses 133, 720 to 1079 uses 95, and narrower screens keep the WebView default.
        int width = wm.getDefaultDisplay().getWidth();

        if (width >= 1080) {
            webView.setInitialScale(133);
        } else if (width >= 720 && width < 1080) {
            webView.setInitialScale(95);
        }

        WebSettings ws = webView.getSettings();
        // JavaScript is on for the description HTML and every zoom path is off. SINGLE_COLUMN fits
        // the content to the view width, and text uses the largest preset size.
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setTextSize(WebSettings.TextSize.LARGEST);
        if (goodsInfo != null) {
            // A refund value of 1 or 0 picks one of the two texts; any other value leaves
            // seven_refund showing its layout text.
            int ref = goodsInfo.getRefund();
            if (ref == 1 ) {
                sevenRefund.setText("支持无理由七天退换货");
            } else if (ref == 0 ) {
                sevenRefund.setText("不支持无理由七天退换货");
            }

            ArrayList<GoodsPropertie> goodsInfoProps = goodsInfo.getProperties();
            // Existing rows are cleared before new ones are added, so running this again does not
            // duplicate them.
            propLayout.removeAllViews();
            if (null != goodsInfoProps && goodsInfoProps.size() > 0) {
                for (int i = 0; i < goodsInfoProps.size(); i++) {
                    GoodsPropertie gp = goodsInfoProps.get(i);
                    // The values are joined with commas and the trailing comma is dropped. For
                    // example, {"S","M"} becomes "S,M" and an empty array becomes "".
                    String[] vels = gp.getValue();
                    String velString = "";
                    for (int j = 0; j < vels.length; j++) {
                        String vel = vels[j];
                        velString += vel + ",";
                    }
                    if (velString.endsWith(",")) {
                        velString = velString.substring(0, velString.length() - 1);
                    }
                    GoodInfoPropView propView = new GoodInfoPropView(getActivity(), gp.getName(), velString);
                    propLayout.addView(propView);
                }
            }

            ArrayList<GoodsServiceInfo> goodsServiceProps = goodsInfo.getServiceInfo();

            // The service rows use the same clear, join and add steps as the property rows, but
            // read their values from getValues.
            serviceLayout.removeAllViews();
            if (null != goodsServiceProps && goodsServiceProps.size() > 0) {
                for (int i = 0; i < goodsServiceProps.size(); i++) {
                    GoodsServiceInfo gp = goodsServiceProps.get(i);
                    String[] vels = gp.getValues();
                    String velString = "";
                    for (int j = 0; j < vels.length; j++) {
                        String vel = vels[j];
                        velString += vel + ",";
                    }
                    if (velString.endsWith(",")) {
                        velString = velString.substring(0, velString.length() - 1);
                    }
                    GoodInfoPropView serviceView = new GoodInfoPropView(getActivity(), gp.getName(), velString);
                    serviceLayout.addView(serviceView);
                }
            }
            // The description is wrapped in a centered div and loaded with a null base URL, so it
            // has no base page to resolve relative links against.
            String htmlDesc = "<html><body><Div align=\"center\"  margin=\"0px\">" + goodsInfo.getDescription() + "</Div></body></html>";
            webView.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs are matched by reference. The selected tab gets a black background and white text,
        // and the other gets a white background and dark text. Choosing the rich tab hides the
        // service section with INVISIBLE, which keeps its space, while choosing the service tab
        // removes the rich section with GONE.
        if(v == richTab) {
            richTab.setBackground(getActivity().getResources().getDrawable(R.drawable.left_corner_black_bg));
            richTab.setTextColor(getActivity().getResources().getColor(R.color.white));
            serviceTab.setBackground(getActivity().getResources().getDrawable(R.drawable.right_corner_white_bg));
            serviceTab.setTextColor(getActivity().getResources().getColor(R.color.black_333333));
            richTabLayout.setVisibility(View.VISIBLE);
            serviceTabLayout.setVisibility(View.INVISIBLE);
        } else if (v == serviceTab) {
            richTab.setBackground(getActivity().getResources().getDrawable(R.drawable.left_corner_white_bg));
            richTab.setTextColor(getActivity().getResources().getColor(R.color.black_333333));
            serviceTab.setBackground(getActivity().getResources().getDrawable(R.drawable.right_corner_black_bg));
            serviceTab.setTextColor(getActivity().getResources().getColor(R.color.white));
            richTabLayout.setVisibility(View.GONE);
            serviceTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /*返回到顶部，并隐藏按钮*/
    public void scrollToTop() {
        // Resets the scroll position and hides the activity's button, the same state the touch
        // listener sets for any offset below 2500 px.
        btmScroll.scrollTo(0, 0);
        ((SnapGoodsInfoActivity) (getActivity())).scorllBtnShow(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the WebView's child views, detaches it and destroys it when the fragment is destroyed.
        webView.removeAllViews();
        mWebViewContainer.removeView(webView);
        webView.destroy();
    }

    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Only ACTION_MOVE is checked, using the ScrollView's current offset. The button shows
            // at 2500 px or more and hides below that; for example, 2600 shows it and 2400 hides
            // it.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY(); //滚动距离
                    view.getHeight();
                    if (scrollY >= 2500 ) {
                        ((SnapGoodsInfoActivity) (getActivity())).scorllBtnShow(true);
                    } else if (scrollY < 2500) {
                        ((SnapGoodsInfoActivity) (getActivity())).scorllBtnShow(false);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    }
}
