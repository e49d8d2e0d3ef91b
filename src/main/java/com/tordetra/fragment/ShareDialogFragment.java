/*
 * Shows a full-width strip of share targets at the bottom of the screen and sends the title, text,
 * URL and image from the arguments to WeChat chat or moments, to QQ, or to weibo through
 * HZShareHelper. onCreate reads the arguments, creates the WeChat and Tencent SDK handles and
 * starts loading the thumbnail. onCreateView wires the five buttons to onClick, and
 * onActivityCreated sizes and docks the window. shareBmp is shared state: it starts as the logo
 * resource and is replaced whenever an asynchronous image load completes, so each share sends
 * whatever bitmap is current at the time of the tap. QQ results come back through onActivityResult
 * into BaseUiListener.
 */
package com.tordetra.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talbetra.common.HZShareHelper;
import com.talbetra.qqs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{

    private static final String APP_ID="YOUR_QQ_APP_ID";
    private String shareStr;
    private String shareUrl;
    private String shareImage;
    private String contentMore;
    private Bitmap shareBmp;
    private Tencent mTencent;
    private BaseUiListener listener;
    private ImageLoader imageLoader;
    private String title;
    private IWXAPI api;
    /**
     * Argument key for the image URL that shareOnWB loads, separate from share_image, which
     * supplies the thumbnail and the QQ image.
     */
    private static final String SHARE_ORIGINAL_IMAGE="share_original_image";
    private String shareOriginalImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, and the
        // DialogFragment sets that content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        View view = inflater.inflate(R.layout.fragment_share, container,false);

        view.findViewById(R.id.weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.weixin_friend).setOnClickListener(this);
        view.findViewById(R.id.qq_friend).setOnClickListener(this);
        view.findViewById(R.id.qq_zone).setOnClickListener(this);
        view.findViewById(R.id.rl_weibo).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog=getDialog();
        // MATCH_PARENT width with BOTTOM gravity docks the dialog along the bottom edge, and its
        // height follows the content.
        android.view.WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity= Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate; STYLE_NO_FRAME leaves the look to the share_dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.share_dialog);
        // The WeChat handle is created and registered once here, and every shareWeixin call reuses
        // it.
        api=WXAPIFactory.createWXAPI(getActivity().getApplicationContext(),"YOUR_WX_APP_ID",true);
        api.registerApp("YOUR_WX_APP_ID");

        mTencent= Tencent.createInstance(APP_ID,getActivity());
        listener=new BaseUiListener();

        Bundle mBundle=getArguments();
        // getArguments() must not be null here; any key that is missing leaves its field null.
        shareStr=mBundle.getString("share_content");
        title=mBundle.getString("share_title");
        shareUrl=mBundle.getString("share_url");
        shareImage=mBundle.getString("share_image");
        contentMore=mBundle.getString("content_more");
        shareOriginalImage=mBundle.getString(SHARE_ORIGINAL_IMAGE);
        // The logo serves as the fallback thumbnail until the share_image load completes, and
        // stays if the load never completes.
        shareBmp= BitmapFactory.decodeResource(getActivity().getResources(),R.mipmap.logo);
        new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.me_def_icon)
                .showImageOnFail(R.mipmap.me_def_icon).showImageOnLoading(R.mipmap.me_def_icon)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The load is asynchronous. Only onLoadingComplete is overridden, so if the load fails,
        // shareBmp remains the logo.
        imageLoader.loadImage(shareImage,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                shareBmp=loadedImage;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The QQ friend and Qzone buttons both call onQQShare, so they send identical requests.
        switch (v.getId()){
            case R.id.weixin_circle:
                // The flag becomes the request scene directly: 1 for the moments button and 0 for
                // the chat button, matching WXSceneTimeline and WXSceneSession.
                shareWeixin(1);
                break;
            case R.id.weixin_friend:
                shareWeixin(0);
                break;
            case R.id.qq_friend:
                onQQShare();
                break;
            case R.id.qq_zone:
                onQQShare();
                break;
            case R.id.rl_weibo:
                shareOnWB();
                break;
            default:
                break;
        }
    }
    private void shareWeixin(int flag){
       // Sharing needs WeChat installed with API support. Otherwise an alert offers to cancel or
       // to open the WeChat site in a browser.
       if (api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
            getResources();
            WXWebpageObject mWebpage=new WXWebpageObject();
            mWebpage.webpageUrl=shareUrl;
            WXMediaMessage mMessage=new WXMediaMessage(mWebpage);
            if (flag==0){
                mMessage.title=title;
            }else{
                mMessage.title=title;
            }
            mMessage.description=shareStr;
           // shareBmp is replaced by the scaled copy, so any later share starts from the already
           // resized image.
           shareBmp=getWxShareBitmap(shareBmp);
            mMessage.setThumbImage(shareBmp);

            SendMessageToWX.Req mReq=new SendMessageToWX.Req();
            mReq.scene=flag;
            // The current time in milliseconds serves as the transaction id for this request.
            mReq.transaction=String.valueOf(System.currentTimeMillis());
            mReq.message=mMessage;
            api.sendReq(mReq);
       } else {
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("抱歉，您尚未安装微信或者微信版本过低").setNegativeButton(
                    "取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            }).setPositiveButton("去安装",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri=Uri.parse("http://weixin.qq.com");
                    Intent it=new Intent(Intent.ACTION_VIEW,uri);
                    ShareDialogFragment.this.startActivity(it);
                }
            }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent.onActivityResultData passes the QQ share result from the returned activity to
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives QQ share callbacks. onComplete casts the result to a JSONObject and does nothing
     * more, and errors and cancellations are ignored.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            JSONObject response=(JSONObject)o;
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }
    private void onQQShare(){
        Bundle params=new Bundle();
        // SHARE_TO_QQ_TYPE_DEFAULT sends a link card built from the title, summary, target URL and
        // image URL. QQ receives the image as a URL, so the bitmap loaded in onCreate is not used
        // here.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE,title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,shareStr);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,shareUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,shareImage);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,"悄悄说");
        mTencent.shareToQQ(getActivity(),params,listener);
    }
    private void shareOnWB(){
        imageLoader.loadImage(shareOriginalImage,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null result leaves the previous bitmap in place.
                if (loadedImage!=null){
                    shareBmp=loadedImage;
                }
            }
        });


        // Sends contentMore, the share URL and the current shareBmp through HZShareHelper.
        HZShareHelper.getInstance(getActivity()).weiboShareAllInOne(getActivity(), contentMore,shareUrl,shareBmp);
    }

    /**
     * 获取微信bitmap
     */
    protected Bitmap getWxShareBitmap(Bitmap targetBitmap) {
        // Scales so that the larger side becomes 150 px while keeping the aspect ratio. For
        // example, a 600x300 bitmap gives scale min(0.25, 0.5) = 0.25 and a 150x75 result, while a
        // 100x50 bitmap gives min(1.5, 3) = 1.5 and is enlarged to 150x75.
        float minSize = 150F;
        float scale = Math.min(minSize / targetBitmap.getWidth(), minSize / targetBitmap.getHeight());
        // The int casts truncate fractional sizes, and filter=false scales without bilinear
        // filtering.
        Bitmap fixedBmp = Bitmap.createScaledBitmap(targetBitmap, (int) (targetBitmap.getWidth() * scale),
                (int) (targetBitmap.getHeight() * scale), false);
        return fixedBmp;
    }
}
