/*
 * Gathers everything one welfare home screen needs in a single object: carousel, preferred goods,
 * recommended items, share information, system time and an interactive content module. Each part
 * is set and read independently through plain accessors. Any part that is never set stays null,
 * and its getter then returns null.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 福利社首页数据的实体类
 */
public class WelfareHomeData implements Serializable {
    private BannerModel bannerModel;                //轮播图的数据
    private ArrayList<PreferItem> preferenceModel;  //优选好物类的数据
    /**
     * itemModel is of type PreferenceModel, whereas the field called preferenceModel is a list of
     * PreferItem; the getters follow the field names.
     */
    private PreferenceModel itemModel;              //福利社推荐的数据
    private ShareInfo shareInfo;                    //分享信息的数据
    /**
     * The system time is a string, so comparing it with another time needs parsing first.
     */
    private String systemTime;                      //系统的时间
    private ContentModuleModel contentModuleModel;  //交互列表类的数据

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    public ArrayList<PreferItem> getPreferenceModel() {
        return preferenceModel;
    }

    public PreferenceModel getItemModel() {
        return itemModel;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;
    }

    public void setPreferenceModel(ArrayList<PreferItem> preferenceModel) {
        this.preferenceModel = preferenceModel;
    }

    public void setItemModel(PreferenceModel itemModel) {
        this.itemModel = itemModel;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public ContentModuleModel getContentModuleModel() {
        return contentModuleModel;
    }

    public void setContentModuleModel(ContentModuleModel contentModuleModel) {
        this.contentModuleModel = contentModuleModel;
    }
}
