/*
 * Holds one income record: income type and amount, the related order's number, status, date and
 * amount, and the ordering user's name in a nested entity. Money and dates are Strings and
 * statuses are int codes, and none of them is parsed or checked here.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 收益详情
 */
public class IncomeDetail implements Serializable {

    /**
     * 收益类型
     */
    private int incomeType;

    /**
     * 收益金额
     */
    private String incomeNum;
    /**
     * Order number kept as a String, so leading zeros or letters survive unchanged.
     */
    private String orderNum;
    /**
     * Order status as a raw int code, 0 until set.
     */
    private int orderStatus;
    /**
     * Creation date as an unparsed String.
     */
    private String createDate;

    /**
     * 订单金额
     */
    private String orderFee;

    /**
     * 下单用户
     */
    private UserInfoEntity userInfo;

    public int getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
    }

    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(String orderFee) {
        this.orderFee = orderFee;
    }

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 下单用户
     */
    public static class UserInfoEntity implements Serializable {

        /**
         * Only the user name is held; userInfo stays null until set, so readers check it before
         * calling getUserName.
         */
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
