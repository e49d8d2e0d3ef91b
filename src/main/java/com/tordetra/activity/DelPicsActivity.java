/*
 * Shows the images passed in "paths" in a full-screen pager, starting at "index", with a
 * "current/total" title. Delete records the current URI and the imageUrls entry at the same index,
 * removes both and rebuilds the adapter. Going back, or deleting the only remaining image, returns
 * the recorded lists with RESULT_OK. paths and imageUrls are indexed in parallel and must stay in
 * the same order.
 */
package com.tordetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.view.HackyViewPager;
import com.tordetra.adapter.DelPicsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DelPicsActivity extends BaseActivity implements View.OnClickListener {

    private HackyViewPager viewPager;
    private ImageView delbtn;
    private ImageView goBack;
    private ArrayList<Uri> paths;
    private TextView picIndex;
    /**
     * The current page, kept by onPageSelected and used by delete to pick the entries to remove.
     */
    private int index;
    private String tag;
    /**
     * delList and delUrls grow with each deletion and are returned together under "delIndex" and
     * "delUrls".
     */
    private ArrayList<Uri> delList;
    private ArrayList<String> delUrls;
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.del_pics_activity);

        delList = new ArrayList<Uri>();
        delUrls = new ArrayList<String>();
        viewPager = (HackyViewPager) findViewById(R.id.scanpic_pager);
        picIndex = (TextView) findViewById(R.id.pic_index);
        goBack = (ImageView) findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        delbtn = (ImageView) findViewById(R.id.del_pic);
        delbtn.setOnClickListener(this);
        paths = getIntent().getExtras().getParcelableArrayList("paths");
        index = getIntent().getExtras().getInt("index", 0);
        imageUrls = getIntent().getExtras().getStringArrayList("imageUrls");
        tag = getIntent().getExtras().getString("tag");
        // The title is one-based, so index 0 of 3 images reads "1/3".
        picIndex.setText((index + 1) + "/" + paths.size());//将图片索引放到标题上
        DelPicsAdapter delPicsAdapter = new DelPicsAdapter(paths, this);
        delPicsAdapter.setShowTag(tag);
        viewPager.setAdapter(delPicsAdapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                index = position;
                picIndex.setText((position + 1) + "/" + paths.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == goBack) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("delIndex", delList);//将删除的图片返回
            intent.putStringArrayListExtra("delUrls",delUrls);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v == delbtn) {
            MobclickAgent.onEvent(this, "picDelClick");
            // The same index reads from both lists, so imageUrls needs at least as many entries as
            // paths.
            Uri uri = paths.get(index);
            delList.add(uri);
            String url = imageUrls.get(index);
            delUrls.add(url);
            if (paths.size() > 1) {
                // Deleting the last page moves to the one before it. With 4 images at index 3, 3
                // remain and page 2 is selected.
                if (index == paths.size() - 1) {//如果删除的是最后一张图片
                    paths.remove(index);
                    imageUrls.remove(index);
                    int nowIndex = index - 1;
                    // Old page views are dropped and a new adapter is attached so the pager
                    // reflects the shortened list.
                    viewPager.removeAllViews();
                    DelPicsAdapter delPicsAdapter = new DelPicsAdapter(paths, this);
                    viewPager.setAdapter(delPicsAdapter);
                    delPicsAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(nowIndex);
                    // When one image is left, nowIndex is 0 and the title and index are set here;
                    // otherwise onPageSelected updates them.
                    if (paths.size() == 1) {
                        index = nowIndex;
                        picIndex.setText((nowIndex + 1) + "/" + paths.size());
                    }
                } else {
                    // In the middle of the list, the following image moves into the same index.
                    // With 4 images at index 1, 3 remain and page 1 shows the former third image.
                    paths.remove(index);
                    imageUrls.remove(index);
                    int nowIndex = index;
                    if (nowIndex <= paths.size() - 1) {
                        viewPager.removeAllViews();
                        DelPicsAdapter delPicsAdapter = new DelPicsAdapter(paths, this);
                        viewPager.setAdapter(delPicsAdapter);
                        delPicsAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(nowIndex);
                        // The title and index are set directly when the selection stays at page 0
                        // or only one image is left.
                        if (paths.size() == 1 || nowIndex == 0) {
                            index = nowIndex;
                            picIndex.setText((nowIndex + 1) + "/" + paths.size());
                        }
                    }
                }
            } else {
                // Deleting the only image ends the screen at once with the lists recorded so far.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("delIndex", delList);
                intent.putStringArrayListExtra("delUrls",delUrls);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an analytics page start under "DelPicsActivity", paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("DelPicsActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DelPicsActivity");
    }
}
