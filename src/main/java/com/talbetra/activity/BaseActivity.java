/*
 * Base for the app's screens: each instance picks up the shared session, image loader and typeface
 * when it is created, initialises the image loader once with a default configuration, and offers
 * helpers to start another activity and to find views, optionally making the activity itself their
 * click listener so a subclass handles all clicks in one onClick override.
 */
package com.talbetra.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordetra.application.MyApplication;
import com.tordetra.contents.MySession;

/**
 * 所有页面的基类：会话、图片加载器、字体，以及跳转和找控件的小方法。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected MySession session = MySession.getInstance();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Typeface textType = MyApplication.getInstace().getTypeface();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //图片加载器只初始化一次
        if (!imageLoader.isInited()) {
            // The loader is a process-wide singleton, so only the first activity to reach this
            // line initialises it and later screens reuse that configuration.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    /**
     * 跳转到指定页面
     */
    public void jumpTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 带参数跳转到指定页面
     */
    public void jumpTo(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 找到控件并设置点击监听
     */
    protected <T extends View> T bindViewWithClick(int id) {
        T view = bindView(id);
        // Clicks on any view bound this way arrive at onClick below, which does nothing until a
        // subclass overrides it.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
