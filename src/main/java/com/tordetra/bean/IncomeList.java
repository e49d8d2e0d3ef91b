/*
 * Holds one page of income records: a page number, a total count and the entries themselves, each
 * entry nesting the name and avatar of the user behind it. All three levels are plain Serializable
 * holders whose setters store references as given, so the whole tree can be passed between
 * components through Java serialization.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收益列表
 */
public class IncomeList implements Serializable {

    private int page;
    /**
     * Kept apart from incomes, so nothing here makes it equal incomes.size().
     */
    private int totalCount;
    /**
     * Starts as an empty list, so a new instance returns an empty list rather than null until
     * setIncomes stores something else, null included.
     */
    private List<IncomesEntity> incomes = new ArrayList<IncomesEntity>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public List<IncomesEntity> getIncomes() {
        return incomes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here too.
     */
    public void setIncomes(List<IncomesEntity> incomes) {
        this.incomes = incomes;
    }

    /**
     * 一条收益
     */
    public static class IncomesEntity implements Serializable {

        private int id;
        private String orderNum;
        private String createDate;
        /**
         * Raw int; no status codes are defined here.
         */
        private int orderStatus;
        /**
         * Kept as a String rather than a number, so it passes through exactly as received.
         */
        private String incomeNum;
        private int incomeType;
        /**
         * Null until set, so check it before reading the user's name or avatar.
         */
        private UserInfoEntity userInfo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getIncomeNum() {
            return incomeNum;
        }

        public void setIncomeNum(String incomeNum) {
            this.incomeNum = incomeNum;
        }

        public int getIncomeType() {
            return incomeType;
        }

        public void setIncomeType(int incomeType) {
            this.incomeType = incomeType;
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

            private String userName;
            private String userAvatar;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getUserAvatar() {
                return userAvatar;
            }

            public void setUserAvatar(String userAvatar) {
                this.userAvatar = userAvatar;
            }
        }
    }
}
