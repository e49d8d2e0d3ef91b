/*
 * Groups the data for the flash-sale home screen: the sale in progress, the upcoming sale, the
 * header images and a title. It only stores and returns references, so getters return the same
 * objects the setters received. Any field that is never set stays null.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Descrition:抢购首页展示全部数据
 */

public class SnapData implements Serializable {
    /**当前抢购*/
    private CurrentPurchase currentPurchase;
    /**即将抢购*/
    private WaitPurchase waitPurchase;
    /**标题图片*/
    private List<String> channelImages;
    private String title;

    public void setCurrentPurchase(CurrentPurchase currentPurchase) {
        this.currentPurchase = currentPurchase;
    }

    public void setWaitPurchase(WaitPurchase waitPurchase) {
        this.waitPurchase = waitPurchase;
    }

    public CurrentPurchase getCurrentPurchase() {
        return currentPurchase;
    }

    public WaitPurchase getWaitPurchase() {
        return waitPurchase;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getChannelImages() {
        return channelImages;
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes later remain visible
     * here.
     */
    public void setChannelImages(List<String> channelImages) {
        this.channelImages = channelImages;
    }
}
