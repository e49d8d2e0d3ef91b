/*
 * Holds one page of withdrawal records: the page number, the total record count, and the records
 * on that page as CashesEntity objects. The cashes list starts empty, and the getter returns the
 * live list, so edits through it change this object. All money values in CashesEntity are Strings,
 * so any arithmetic on them needs parsing first.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 */
public class CashAmount implements Serializable {

    /**
     * Page index these records belong to; the bean does no paging itself.
     */
    private int page;
    /**
     * Total record count as supplied; nothing here keeps it in step with cashes.size().
     */
    private int totalCount;
    private List<CashesEntity> cashes = new ArrayList<CashesEntity>();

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

    public List<CashesEntity> getCashes() {
        return cashes;
    }

    public void setCashes(List<CashesEntity> cashes) {
        this.cashes = cashes;
    }

    /**
     * 一条提现记录
     */
    public static class CashesEntity implements Serializable {

        /**
         * Record id, 0 until set.
         */
        private int id;
        /**
         * Withdrawal status as a raw int code; this class attaches no meaning to its values.
         */
        private int status;
        /**
         * Creation date kept as a String, with no parsing or format check.
         */
        private String createDate;
        private String bankName;
        /**
         * Account number stored exactly as supplied.
         */
        private String accountNum;

        /**
         * 提现金额
         */
        private String cashNum;

        /**
         * 手续费
         */
        private String cashFee;

        /**
         * 到账金额
         */
        private String getCashNum;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getAccountNum() {
            return accountNum;
        }

        public void setAccountNum(String accountNum) {
            this.accountNum = accountNum;
        }

        public String getCashNum() {
            return cashNum;
        }

        public void setCashNum(String cashNum) {
            this.cashNum = cashNum;
        }

        public String getCashFee() {
            return cashFee;
        }

        public void setCashFee(String cashFee) {
            this.cashFee = cashFee;
        }

        public String getGetCashNum() {
            return getCashNum;
        }

        public void setGetCashNum(String getCashNum) {
            this.getCashNum = getCashNum;
        }
    }
}
