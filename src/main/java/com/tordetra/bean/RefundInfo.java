/*
 * Holds one after-sales request for a single sub-order as a plain serializable record. Each field
 * has a matching setter that stores the value as given and a getter that returns it unchanged,
 * with no checks or derived values. Setters may be called in any order, and unset fields keep Java
 * defaults (0 or null).
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 用于单个订单售后详情的实体类
 */
public class RefundInfo implements Serializable {
    private int id;                 //售后单ID
    private String subOrderNum;     //子订单编号
    private int reason;             //申请原因
    /**
     * Left unset, this int reads as 0, which is none of the three service types listed beside it.
     */
    private int type;               //售后服务类型(1：退款；2：退款退货；3：换货)
    private int refundStatus;       //退款状态  用于提示  退款审核中  退款失败  退款成功等
    /**
     * The amount is kept as text, not a number, so any sum or comparison needs parsing first.
     */
    private String fee;            //退款金额
    private String describe;        //描述
    private String createTime;      //申请时间
    private String[] images;        //图片地址

    public void setId(int id) {
        this.id = id;
    }

    public void setSubOrderNum(String subOrderNum) {
        this.subOrderNum = subOrderNum;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImages(String[] images) {
        // Stores the caller's array itself rather than a copy, so later edits to that array show
        // through getImages.
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public String getSubOrderNum() {
        return subOrderNum;
    }

    public int getReason() {
        return reason;
    }

    public int getType() {
        return type;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public String getFee() {
        return fee;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String[] getImages() {
        return images;
    }
}
