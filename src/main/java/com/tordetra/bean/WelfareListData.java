/*
 * Holds one page of a welfare goods listing: the page field, total count, image ratio, goods list,
 * share information, header images and a title. The accessors store and return values with no
 * checks, so page and totalCount are never checked against each other or against items.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Descrition:数据信息
 */

public class WelfareListData implements Serializable {
    /**总共页数*/
    private int page;
    /**条目数*/
    private int totalCount;
    /**
     * Zero until set, like the other float ratios in these beans.
     */
    private float imageRatio;
    /**福利具体商品*/
    private ArrayList<PreferGood> items;
    private ShareInfo shareInfo;
    /**标题图片*/
    private ArrayList<String> channelImages;
    /**详情标题*/
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPage() {
        return page;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<PreferGood> getItems() {
        return items;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public ArrayList<String> getChannelImages() {
        return channelImages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setItems(ArrayList<PreferGood> items) {
        this.items = items;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setChannelImages(ArrayList<String> channelImages) {
        this.channelImages = channelImages;
    }
}
