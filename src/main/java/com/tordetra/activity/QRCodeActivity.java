/*
 * Shows the signed-in user's distributor QR code page in a WebView and lets the user share it.
 * start() puts a PersonInfo into the launching Intent, and onCreate reads it back before building
 * the views. The page URL carries the session token, and links tapped inside the page open in an
 * external app. The share button turns the stored PersonInfo into a ShareInfo and opens a
 * ShareDialogFragment.
 */
package com.tordetra.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyWebView;
import com.tordetra.bean.PersonInfo;
import com.tordetra.bean.ShareInfo;
import com.tordetra.fragment.ShareDialogFragment;

public class QRCodeActivity extends BaseActivity {

    /**
     * Ends with "?" so that query parameters can be appended directly, as initData does with the
     * token.
     */
    private static final String URL = "http://m.app.example/native/index.html#/distributorQRCode?";

    /**
     * Intent extra key written by start() and read back by initParam().
     */
    private static final String PARAM_PERSONINFO = "param_personinfo";

    private FrameLayout mFl_container;
    private ImageView mIv_back;
    private MyWebView mWebView;
    private RelativeLayout errorView;
    private RelativeLayout loadView;
    private Button noNetBtn;
    private ImageView shareBtn;

    private ProgressDialog progess;

    private PersonInfo personInfo;

    /**
     * In the shown code this is the only place that supplies the PersonInfo that initParam()
     * reads.
     */
    public static void start(Context context, PersonInfo personInfo) {
        Intent starter = new Intent(context, QRCodeActivity.class);
        starter.putExtra(PARAM_PERSONINFO, personInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_qr_code);
        // The order matters because initData() uses mFl_container, loadView and progess, which are
        // all assigned in initView().
        initParam();
        initView();
        initData();

    }

    private void initParam() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // If the Intent has no extras, personInfo stays null and share() then does nothing.
            personInfo = (PersonInfo) data.get(PARAM_PERSONINFO);
        }
    }

    private void initView() {
        progess = SystemUtil.createLoadingDialog(this, "");
        mFl_container = (FrameLayout) bindView(R.id.fl_web_container);
        mIv_back = (ImageView) bindViewWithClick(R.id.go_back);
        errorView = (RelativeLayout) bindView(R.id.error_view);
        loadView = (RelativeLayout) bindView(R.id.load_bg);
        // This overlay stays visible until the page reports 100% progress.
        loadView.setVisibility(View.VISIBLE);
        noNetBtn = (Button) bindViewWithClick(R.id.again_btn);
        shareBtn = (ImageView) bindViewWithClick(R.id.iv_share);
    }

    /**
     * 对webivew进行的设置 app版本号
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initData() {
        mWebView = new MyWebView(this);
        mFl_container.addView(mWebView);
        WebSettings ws = mWebView.getSettings();
        String userAgent = ws.getUserAgentString();
        // Appends " Tordetra/" plus the app version to the platform user agent, so the page can
        // tell it is running inside this app.
        userAgent += " Tordetra/" + SystemUtil.getVersion(this);
        ws.setUserAgentString(userAgent);
        ws.setJavaScriptEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDomStorageEnabled(true);
        // Sets the cache limit to 8 MiB, which is 8,388,608 bytes.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are blocked while the page loads and are unblocked in onProgressChanged
        // once progress reaches 100.
        ws.setBlockNetworkImage(true);

        // Produces a URL of the form ...distributorQRCode?token=<session token>.
        mWebView.loadUrl(URL + "token=" + session.getToken());

        // 加载完成后隐藏加载视图并开始加载图片
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, and the >= check means the cleanup also runs if 100
                // is reported more than once.
                if (newProgress >= 100) {
                    progess.cancel();
                    loadView.setVisibility(View.GONE);
                    mWebView.getSettings().setBlockNetworkImage(false);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Shows the error view on top of the loading overlay and stops the spinner.
                errorView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.VISIBLE);
                progess.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link the page navigates to is handed to an ACTION_VIEW intent, and
                // returning true stops the WebView from loading it itself.
                Uri uri = Uri.parse(url);
                // 用系统浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the click first; clicks on again_btn have no case in this
        // switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.iv_share:
                share(personInfo);
                break;
        }
    }

    private void share(PersonInfo personInfo) {
        // Sharing needs both personInfo and its ShareInfo; if either is null, the tap does
        // nothing.
        if (personInfo != null) {
            ShareInfo share = personInfo.getShareInfo();
            if (share != null) {
                // Overwrites the fields on the ShareInfo object held by personInfo.
                share.setTitle(personInfo.getUserName() + "的示例福利社");
                share.setContent("扫一扫成为福利社社长吧！");
                share.setImage(personInfo.getUserCodeImage());
                share.setUrl("http://m.app.example/#/distributorQRCode?inviteCode=" + personInfo.getUserInviteCode());
                share.setContent2("");
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                if (!shareDialogFragment.isAdded()) {
                    // Passes the five share values to the fragment as string arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("share_title", share.getTitle());
                    bundle.putString("share_content", share.getContent());
                    bundle.putString("share_url", share.getUrl());
                    bundle.putString("share_image", share.getImage());
                    bundle.putString("content_more", share.getContent2());

                    shareDialogFragment.setArguments(bundle);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // show() adds the fragment under this tag and commits the transaction.
                    shareDialogFragment.show(ft, "shareDialogFragment");
                }
            }
        }
    }
}
