/*
 * Pairs a message type code with its count of unread messages; both ints stay 0 until their
 * setters run.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 未读消息
 */
public class MessageCount implements Serializable{
    private int type;
    private int unreadNumber;

    public int getType() {
        return type;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }
}
