/*
 * Holds one page of order results: the page number and limit, counts of orders in each status
 * group plus a total, an image ratio, and the list of ParentOrder entries for the page.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单模型
 */

public class OrderModel implements Serializable{
    private int page;//页码
    /**
     * limit sits beside page as the page size; this class derives nothing from page, limit or
     * totalCount, such as a page count.
     */
    private int limit;
    private int waitPayCount;//待付款数量
    private int noDeliverCount;//待发货数量
    private int yesDeliverCount;//待收货数量
    private int finishCount;//已完成数量
    /**
     * totalCount is stored separately and is not kept equal to the sum of the four status counts
     * or to the size of listPOrders.
     */
    private int totalCount;//总记录数
    /**
     * imageRatio is a float that reads 0.0 until set, so any code dividing or scaling by it has to
     * handle that value.
     */
    private float imageRatio;//图片真始尺寸与数据尺寸的比例值
    private ArrayList<ParentOrder> listPOrders;//订单数组

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    public int getWaitPayCount() {
        return waitPayCount;
    }

    public int getNoDeliverCount() {
        return noDeliverCount;
    }

    public int getYesDeliverCount() {
        return yesDeliverCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<ParentOrder> getListPOrders() {
        return listPOrders;
    }


    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setWaitPayCount(int waitPayCount) {
        this.waitPayCount = waitPayCount;
    }

    public void setNoDeliverCount(int noDeliverCount) {
        this.noDeliverCount = noDeliverCount;
    }

    public void setYesDeliverCount(int yesDeliverCount) {
        this.yesDeliverCount = yesDeliverCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setListPOrders(ArrayList<ParentOrder> listPOrders) {
        this.listPOrders = listPOrders;
    }
}
