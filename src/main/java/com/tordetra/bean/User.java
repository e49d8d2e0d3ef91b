/*
 * Represents a user's profile, cashier-system credentials and invitation details as one
 * serializable record. Each field is reached only through a getter and setter pair that copy
 * nothing and check nothing, so codes such as sex or status are kept exactly as set. Reference
 * fields start null and numeric ones start at 0 until set. The cookie list is shared with whoever
 * passed it in.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户数据的实体类
 */
public class User implements Serializable {
    private int userId;                     //用户ID
    private String userName;                //用户名
    /**
     * Only 1 and 2 are described, and an unset field holds 0, which matches neither.
     */
    private int userSex;                    //用户性别 1：男 2：女
    private String userBirthday;            //用户生日
    private String userAvatar;              //用户头像
    private int userScore;                  //用户积分
    private String userPhone;               //用户手机号
    /**
     * This is a primitive boolean, so a user whose value was never set reads as not new.
     */
    private boolean newPeople;              //是否是新人，true表示是新人，false表示不是新人
    /**
     * Token and cookie are the only cashier-system fields, and neither is validated here; the
     * class stores whatever it is given.
     */
    private String token;                   //用于收银系统的加密token
    private ArrayList<UserCookie> cookie;   //收银系统Cookie
    /**
     * Unlike userSex, 0 is a defined value here, so a user never given a status reads as an
     * ordinary user.
     */
    private int userPresidentStatus;        //用户状态  0：普通用户  1：体验用户  2：推广大使（总裁）
    private String userInviteCode;          //用户邀请码
    private String userCodeImage;           //用户邀请码图片地址
    private String userInviteUrl;           //用户邀请码访问地址

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getUserScore() {
        return userScore;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public boolean isNewPeople() {
        return newPeople;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<UserCookie> getCookie() {
        return cookie;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setNewPeople(boolean newPeople) {
        this.newPeople = newPeople;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Stores the caller's list itself, so later changes to it appear through getCookie.
     */
    public void setCookie(ArrayList<UserCookie> cookie) {
        this.cookie = cookie;
    }

    public int getUserPresidentStatus() {
        return userPresidentStatus;
    }

    public void setUserPresidentStatus(int userPresidentStatus) {
        this.userPresidentStatus = userPresidentStatus;
    }

    public String getUserInviteCode() {
        return userInviteCode;
    }

    public void setUserInviteCode(String userInviteCode) {
        this.userInviteCode = userInviteCode;
    }

    public String getUserCodeImage() {
        return userCodeImage;
    }

    public void setUserCodeImage(String userCodeImage) {
        this.userCodeImage = userCodeImage;
    }

    public String getUserInviteUrl() {
        return userInviteUrl;
    }

    public void setUserInviteUrl(String userInviteUrl) {
        this.userInviteUrl = userInviteUrl;
    }
}
