/*
 * Reports unread message numbers for one user: a total plus a per-type breakdown held as
 * MessageCount entries.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 未读消息数量返回实体类
 */
public class MessageCountData implements Serializable{
    /**
     * 用户id
     */
    private int userId;
    /**
     * 未读总数量
     */
    private int totalUnreadNumber;

    /**
     * Per-type counts; nothing here keeps totalUnreadNumber equal to the sum of these entries, and
     * the list is null until set.
     */
    private ArrayList<MessageCount> statistics;

    public int getUserId() {
        return userId;
    }

    public int getTotalUnreadNumber() {
        return totalUnreadNumber;
    }

    public ArrayList<MessageCount> getStatistics() {
        return statistics;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTotalUnreadNumber(int totalUnreadNumber) {
        this.totalUnreadNumber = totalUnreadNumber;
    }

    public void setStatistics(ArrayList<MessageCount> statistics) {
        this.statistics = statistics;
    }
}
