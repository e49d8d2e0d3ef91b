/*
 * Holds one user's profile as shown to a viewer: identity and avatar, follow relations, counts of
 * published and saved notes, evaluations and topics, sharing data, and invite and referral details
 * such as code, link, QR image, superior, level and accumulated income. Flags such as hasFollowed
 * and myself describe the viewer's relation to the profile rather than the user alone. Every field
 * is a plain stored value with a getter and setter; no count is derived from another and nothing
 * is validated.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 个人信息
 */

public class PersonInfo implements Serializable {
    private int userId;//用户id
    private String userName;//用户名称

    private String userAvatar;//用户头像
    private String userTagValue;//用户乔装类别描述
    /**
     * fanNum and followNum are stored counts, not sizes of any list held here, so they change only
     * when set.
     */
    private int fanNum;//用户粉丝数
    /**
     * The boolean flags default to false, so a profile built without them reads as not followed
     * and not one's own.
     */
    private boolean hasFollowed;//是否已关注
    private boolean myself;//是否在查看自己的信息
    private int followNum;//关注数量
    /**
     * The six publish and favorite counts are independent ints; no total across them is kept.
     */
    private int publishNoteNum;//发布的笔记数量
    private int publishEvaluationNum;//发布的评论数量
    private int publishTopicNum;//发布的话题数量
    private int favoriteNoteNum;//收藏的笔记数
    private int favoriteEvaluationNum;//收藏的评论数
    private int favoriteTopicNum;//收藏的话题数

    /**
     * userInviteUrl, userInviteCode and userCodeImage are three separate strings; none is
     * generated from another here.
     */
    private String userInviteUrl;//用户的邀请地址
    /**
     * shareInfo stays null until set; the class does not build it from userInviteUrl or
     * userInviteCode.
     */
    private ShareInfo shareInfo;
    /**
     * userPresidentStatus and userPresidentLevel are bare int codes, 0 by default, with no values
     * defined in this class.
     */
    private int userPresidentStatus;//总裁状态
    private String userSuperiorName;//用户上级名称
    private int userPresidentLevel;//用户级别
    private String userInviteCode;//用户邀请码
    /**
     * presidentNum is a stored count and is not checked against any list.
     */
    private int presidentNum;//用户推荐的总裁数
    private String userCodeImage;//用户邀请二维码
    /**
     * Accumulated income is kept as a String, so callers parse it before any arithmetic; it is
     * null until set.
     */
    private String userIncomeTotal;//累计提成

    /**
     * The accessors below come in no fixed order; each one only reads or writes its own field.
     */
    public int getUserPresidentLevel() {
        return userPresidentLevel;
    }

    public void setUserPresidentLevel(int userPresidentLevel) {
        this.userPresidentLevel = userPresidentLevel;
    }

    public String getUserSuperiorName() {
        return userSuperiorName;
    }

    public void setUserSuperiorName(String userSuperiorName) {
        this.userSuperiorName = userSuperiorName;
    }

    public int getUserPresidentStatus() {
        return userPresidentStatus;
    }

    public int getPresidentNum() {
        return presidentNum;
    }

    public String getUserInviteCode() {
        return userInviteCode;
    }

    public String getUserCodeImage() {
        return userCodeImage;
    }

    public String getUserIncomeTotal() {
        return userIncomeTotal;
    }

    public void setUserPresidentStatus(int userPresidentStatus) {
        this.userPresidentStatus = userPresidentStatus;
    }

    public void setPresidentNum(int presidentNum) {
        this.presidentNum = presidentNum;
    }

    public void setUserInviteCode(String userInviteCode) {
        this.userInviteCode = userInviteCode;
    }

    public void setUserCodeImage(String userCodeImage) {
        this.userCodeImage = userCodeImage;
    }

    public void setUserIncomeTotal(String userIncomeTotal) {
        this.userIncomeTotal = userIncomeTotal;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserTagValue() {
        return userTagValue;
    }

    public int getFanNum() {
        return fanNum;
    }

    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public boolean isMyself() {
        return myself;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getPublishNoteNum() {
        return publishNoteNum;
    }

    public int getPublishEvaluationNum() {
        return publishEvaluationNum;
    }

    public int getPublishTopicNum() {
        return publishTopicNum;
    }

    public int getFavoriteNoteNum() {
        return favoriteNoteNum;
    }

    public int getFavoriteEvaluationNum() {
        return favoriteEvaluationNum;
    }

    public int getFavoriteTopicNum() {
        return favoriteTopicNum;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserTagValue(String userTagValue) {
        this.userTagValue = userTagValue;
    }

    public void setFanNum(int fanNum) {
        this.fanNum = fanNum;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setPublishNoteNum(int publishNoteNum) {
        this.publishNoteNum = publishNoteNum;
    }

    public void setPublishEvaluationNum(int publishEvaluationNum) {
        this.publishEvaluationNum = publishEvaluationNum;
    }

    public void setPublishTopicNum(int publishTopicNum) {
        this.publishTopicNum = publishTopicNum;
    }

    public void setFavoriteNoteNum(int favoriteNoteNum) {
        this.favoriteNoteNum = favoriteNoteNum;
    }

    public void setFavoriteEvaluationNum(int favoriteEvaluationNum) {
        this.favoriteEvaluationNum = favoriteEvaluationNum;
    }

    public void setFavoriteTopicNum(int favoriteTopicNum) {
        this.favoriteTopicNum = favoriteTopicNum;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getUserInviteUrl() {
        return userInviteUrl;
    }

    public void setUserInviteUrl(String userInviteUrl) {
        this.userInviteUrl = userInviteUrl;
    }
}
