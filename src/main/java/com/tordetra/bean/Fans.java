/*
 * Holds one page of member users: page number, total count and a list of User entries. Each User
 * carries a creation date, a level, a president level code and a nested UserInfo with name and
 * avatar. The users list starts empty and is returned by reference, while userInfo starts null, so
 * code that reads a name must check it first.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的会员
 */
public class Fans implements Serializable {

    /**
     * Page index this batch belongs to.
     */
    private int page;
    /**
     * Total as supplied; nothing here keeps it in step with users.size().
     */
    private int totalCount;
    private List<User> users = new ArrayList<User>();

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

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * 会员
     */
    public static class User implements Serializable {

        /**
         * Creation date kept as a String with no parsing.
         */
        private String createDate;
        /**
         * Member level as a raw int, separate from presidentLevel.
         */
        private int level;

        /**
         * 社长等级 0社长 1总监 2合伙人
         */
        private int presidentLevel;
        /**
         * Nested name and avatar; null until set, unlike the users list.
         */
        private UserInfo userInfo;

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getPresidentLevel() {
            return presidentLevel;
        }

        public void setPresidentLevel(int presidentLevel) {
            this.presidentLevel = presidentLevel;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * 会员的用户信息
     */
    public static class UserInfo implements Serializable {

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
