/*
 * Wraps the message list in one Serializable object; the list starts empty and getter and setter
 * share one reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageData implements Serializable {

    private ArrayList<Message> messages = new ArrayList<Message>();

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }
}
