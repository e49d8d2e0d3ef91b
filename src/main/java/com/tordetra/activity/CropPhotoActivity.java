/*
 * Shows the picked images as pages of crop fragments with a dot indicator, wrap-around swipe
 * paging, rotate and delete buttons, then uploads them in sequence on confirm. initParam must run
 * before initView, because initView copies "extra_list" into cropImagers and "tempPaths" into
 * imageUrls. On confirm, every fragment the adapter keeps crops, and UploadImage starts a Handler
 * chain that takes one cropImagers entry per message. The upload completion callback advances the
 * same nowIndex counter and posts the next message. When nowIconIndex reaches updateIconCount,
 * WriteDiaryPageActivity starts with both lists and the draft flags.
 */
package com.tordetra.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbetra.activity.BaseActivity;
import com.talbetra.common.BitmapWorkerTask;
import com.talbetra.common.UpLoadImagerHelper;
import com.talbetra.qqs.R;
import com.talbetra.util.MediaStorageUtils;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.CustomRelativeLayout;
import com.talbetra.view.GestureListener;
import com.talbetra.view.NoScrollViewPager;
import com.tordetra.fragment.CropPhotoFragment;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CropPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pages of the pager: getCount, getItem and the dots all read this list, and delete removes
     * from it.
     */
    private List<Uri> imageUris;
    private ImageButton mBt_back;
    private LinearLayout mPointContainer;
    private CustomRelativeLayout mRl_touch;
    private NoScrollViewPager mViewPager;
    /**
     * Scratch position used only by MyGestureListener while it computes the next page.
     */
    private int mCurrentPositon;
    private String token;
    private List<Uri> tempUris;

    /**
     * Kept in step by the adapter: getItem adds a fragment and destroyItem removes it, so it holds
     * the fragments that are currently alive.
     */
    private List<Fragment> fragmentList = null;
    private ActivityManager mActivityManager;
    private CropPhotoAdapter mAdapter;
    private boolean isDraft = false;

    private CropPhotoFragment cropPhotoFragment;
    /**
     * Seeded from the "extra_list" extra, not from imageUris, and walked by the handler during
     * upload.
     */
    public ArrayList<Uri> cropImagers = new ArrayList<Uri>();//需要上传的图片集
    /**
     * Starts with the draft's tempPaths, then collects "http" entries as they are and the keys of
     * successful uploads.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();//已经上传过的图片集
    private ProgressDialog progressDialog;

    private List<String> tempPaths;
    private int draftId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crop_photo);
        initParam();
        initView();
        initEvent();
    }

    private void initView() {
        if (tempUris != null && tempUris.size() > 0) {
            cropImagers.addAll(tempUris);
        }
        if (tempPaths != null && tempPaths.size() > 0) {
            imageUrls.addAll(tempPaths);
        }

        fragmentList = new ArrayList<Fragment>();
        mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        mBt_back = (ImageButton) bindView(R.id.bt_back);
        mViewPager = (NoScrollViewPager) bindView(R.id.viewPager_crop_photo);
        mPointContainer = (LinearLayout) bindView(R.id.ll_point_container);
        // Up to four pages on each side stay alive, so fragmentList usually holds more than the
        // visible fragment.
        mViewPager.setOffscreenPageLimit(4);
        mRl_touch = (CustomRelativeLayout) bindView(R.id.rl_touch);

        bindViewWithClick(R.id.bt_delete);
        bindViewWithClick(R.id.bt_left);
        bindViewWithClick(R.id.bt_right);
        bindViewWithClick(R.id.bt_ok);
        mAdapter = new CropPhotoAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Swipes on this layout change pages through MyGestureListener's left and right.
        mRl_touch.setOnTouchListener(new MyGestureListener(this));
        mRl_touch.setFocusable(true);
        genratePoints();
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok://确定
                // The dialog stays up until the handler reaches the end of cropImagers.
                progressDialog = SystemUtil.createLoadingDialog(CropPhotoActivity.this, "");
                // fragmentList holds every page fragment the adapter currently keeps, not only the
                // visible one. Each of them crops before the upload loop starts.
                for (int index = 0; index < fragmentList.size(); index++) {
                    CropPhotoFragment cropPhotoFragment = (CropPhotoFragment) fragmentList.get(index);
                    cropPhotoFragment.cropImage();
                }

                UploadImage();
                break;
            case R.id.bt_right://向右旋转
                ((CropPhotoFragment) mAdapter.currentFragment).rotateImage1(90);
                break;
            case R.id.bt_left://向左旋转
                ((CropPhotoFragment) mAdapter.currentFragment).rotateImage1(-90);
                break;
            case R.id.bt_delete://删除
                if (mAdapter.getCount() == 1) {
                    this.finish();
                }
                // Because getItemPosition returns POSITION_NONE, the notify call recreates every
                // page, so later images shift down one index.
                int currentItem = mViewPager.getCurrentItem();
                imageUris.remove(currentItem);
                genratePoints();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * updateIconCount is fixed in UploadImage as cropImagers.size(); nowIconIndex is the next
     * entry to handle.
     */
    private int updateIconCount = 0;
    private int nowIconIndex = 0;
    /**
     * Each message handles one entry and the next message comes from either this code or the
     * upload callback. Example with [http URL, local URI]: index 0 is added to imageUrls and
     * becomes 1; index 1 is uploaded, and the callback raises it to 2; at 2 == 2 the result
     * activity starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (nowIconIndex == updateIconCount) {//所有图片处理结束了
                progressDialog.cancel();
                Intent intent = new Intent(CropPhotoActivity.this, WriteDiaryPageActivity.class);
                intent.putParcelableArrayListExtra("selPaths",cropImagers);
                intent.putStringArrayListExtra("imageUrls",imageUrls);
                intent.putExtra("isDraft",isDraft);
                intent.putExtra("draftId",draftId);
                // With CLEAR_TOP, if WriteDiaryPageActivity is already in the task, the activities
                // above it are finished and it receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // After this clear, a second confirm gets a count of 0 and goes straight to the
                // result activity.
                cropImagers.clear();
            } else {
                Uri uri = cropImagers.get(nowIconIndex);
                String s = uri.toString();
                // Entries starting with "http" count as already uploaded, so they go into
                // imageUrls without an upload.
                if (s.startsWith("http")) {
                    nowIconIndex++;//准备上传下一张图片
                    imageUrls.add(s);
                    handler.sendEmptyMessage(0);
                } else {
                    // A local URI is passed with a PNG path built from it to revitionImageSize,
                    // and that path is uploaded under a fresh UUID key ending ".jpg".
                    String imagePath = MediaStorageUtils.generateBasePNGFilePath(uri);
                    MediaStorageUtils.revitionImageSize(uri, imagePath);
                    final String key = UUID.randomUUID().toString() + ".jpg";
                    qiniuUpLoadImage(token, imagePath, key);
                }
            }
        }
    };

    /**
     * Resets the counters and re-seeds imageUrls from tempPaths, so a repeated confirm does not
     * duplicate the earlier entries.
     */
    private void UploadImage() {
        nowIconIndex = 0;
        imageUrls.clear();
        if (tempPaths != null) {
            imageUrls.addAll(tempPaths);
        }
        updateIconCount = cropImagers.size();
        handler.sendEmptyMessage(0);
    }

    /**
     * Rebuilds one 18x18 pixel dot per image with the first one highlighted, so after a delete the
     * highlight shows page 0 until the next page selection.
     */
    private void genratePoints() {
        mPointContainer.removeAllViews();
        for (int index = 0; index < imageUris.size(); index++) {
            View point = new View(this);
            point.setBackgroundResource(R.mipmap.dian);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
            params.leftMargin = 10;
            if (index == 0) {
                point.setBackgroundResource(R.mipmap.dian1);
            }
            mPointContainer.addView(point, params);
        }
    }

    private void initParam() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras are read without a type check. Without a bundle, imageUris stays null and
            // getCount reports 0.
            imageUris = (List<Uri>) bundle.get("imgUris");
            token = (String) bundle.get("imageToken");
            tempUris = (List<Uri>) bundle.get("extra_list");
            isDraft = bundle.getBoolean("isDraft");
            draftId = bundle.getInt("draftId");
            tempPaths = bundle.getStringArrayList("tempPaths");//草稿箱中上传过的图片路径集合
        }
    }

    private void initEvent() {
        mBt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Paging wraps around. With 3 pages, left on page 2 goes to page 0 and right on page 0 goes to
     * page 2.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            Log.e("test", "向左滑");
            mCurrentPositon = mViewPager.getCurrentItem();
            if (mCurrentPositon == mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(0);
            } else
                mViewPager.setCurrentItem(++mCurrentPositon);

            return super.left();
        }

        @Override
        public boolean right() {
            Log.e("test", "向右滑");
            mCurrentPositon = mViewPager.getCurrentItem();
            if (mCurrentPositon == 0)
                mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - 1);
            else
                mViewPager.setCurrentItem(--mCurrentPositon);
            return super.right();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every dot and then highlights the selected one, which relies on the dot count
        // matching the page count.
        int count = mPointContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            mPointContainer.getChildAt(index).setBackgroundResource(R.mipmap.dian);
        }
        mPointContainer.getChildAt(position).setBackgroundResource(R.mipmap.dian1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a CropPhotoFragment per imageUris entry and reports which fragment is current for the
     * rotate buttons.
     */
    private class CropPhotoAdapter extends FragmentStatePagerAdapter {
        public Fragment currentFragment;

        public CropPhotoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The key "imagUri", spelled this way, is what the fragment receives its image under.
            bundle.putParcelable("imagUri", imageUris.get(position));
            cropPhotoFragment = (CropPhotoFragment) CropPhotoFragment.newInstance(bundle);
            fragmentList.add(cropPhotoFragment);
            return cropPhotoFragment;
        }

        @Override
        public int getCount() {
            return (imageUris == null) ? 0 : imageUris.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes each notifyDataSetChanged discard and
            // rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentList.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (CropPhotoFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Uploads imagePath under key with the given token. The completion callback drives the handler
     * chain forward.
     */
    private void qiniuUpLoadImage(String token, final String imagePath, final String key) {
        Log.i("上传文件名", key);
        UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                //res包含hash、key等信息，具体字段取决于上传策略的设置
                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                // Advances whether or not info.isOK(); recording the key and deleting the local
                // file depend on success.
                nowIconIndex++;//准备上传下一张图片
                // Only successful uploads add a key, so imageUrls can end up with fewer entries
                // than cropImagers.
                if (info.isOK()) {
                    imageUrls.add(key);//记录图片在七牛云中的key
                }
                // The next message is posted before the local file is removed; the file is deleted
                // only after a successful upload.
                handler.sendEmptyMessage(0);
                if (info.isOK()) {//上传成功后删除本地图片
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        };
        UpLoadImagerHelper.getInstance(CropPhotoActivity.this).getUpLoadManager().put(imagePath, key, token, completionHandler, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // Clears the dot views once the activity is destroyed.
        mPointContainer.removeAllViews();
    }

    /**
     * Decodes path into imageView on a BitmapWorkerTask rather than on the calling thread.
     */
    public void loadBitmap(String path, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        task.execute(path);
    }
}
