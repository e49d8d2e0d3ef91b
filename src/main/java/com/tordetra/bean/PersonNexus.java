/*
 * Describes one user in a follow or fan list: identity and display fields, a fan count, and two
 * flags telling whether that user is already followed and whether it is the current user. The
 * flags are set independently of each other and of fanNum. All fields default to zero, null or
 * false until set.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 关注/粉丝
 */
public class PersonNexus implements Serializable {

    /**
     * Defaults to 0 until set; userName and userAvatar sit beside it only for display.
     */
    private int userId;
    private String userName;
    private String userAvatar;
    /**
     * Tag text kept as a single String, exactly as received.
     */
    private String userTagValue;

    /**
     * 粉丝数
     */
    private int fanNum;

    /**
     * 是否已关注
     */
    private boolean hasFollowed;

    /**
     * 是否本人
     */
    private boolean myself;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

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

    public String getUserTagValue() {
        return userTagValue;
    }

    public void setUserTagValue(String userTagValue) {
        this.userTagValue = userTagValue;
    }

    public int getFanNum() {
        return fanNum;
    }

    public void setFanNum(int fanNum) {
        this.fanNum = fanNum;
    }

    /**
     * Named with the JavaBean is-prefix for booleans on top of the field name hasFollowed.
     */
    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    /**
     * Boolean getter for myself, using the is-prefix.
     */
    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }
}
