/*
 * Groups the withdrawal account details: holder name and ID number, bank, branch, card number, and
 * the province and city IDs where the account was opened. Every field is a String with a plain
 * getter and setter, and no field is validated or formatted here, so even the province and city
 * IDs stay text.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 提现账户信息
 */
public class CashInfo implements Serializable {

    /**
     * 姓名
     */
    private String name;

    /**
     * 身份证号
     */
    private String identityId;

    /**
     * 银行
     */
    private String bankName;

    /**
     * 支行
     */
    private String branchName;

    /**
     * 卡号
     */
    private String accountNum;

    /**
     * 开户省ID
     */
    private String bankProvince;

    /**
     * 开户市ID
     */
    private String bankCity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    /**
     * Holds the province ID as text, so comparing it with numeric IDs needs a parse.
     */
    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }
}
