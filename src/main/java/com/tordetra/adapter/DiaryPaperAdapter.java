/*
 * Reuses GoodsInfoPagerAdapter for diary image pages, only turning the Context into the
 * LayoutInflater its constructor takes.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * 笔记列表每行的图片翻页：每个图片地址一页（http 或 content）。
 * 与商品详情的图片翻页相同，只是由 Context 构造；"第几张/共几张"由调用方自己显示。
 */
public class DiaryPaperAdapter extends GoodsInfoPagerAdapter {

    public DiaryPaperAdapter(String[] images, Context context) {
        super(images, LayoutInflater.from(context));
    }
}
