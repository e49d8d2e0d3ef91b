/*
 * Pairs a topic object with a timestamp kept as a string; both fields are set and read through
 * plain accessors with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class ThemeCollItem implements Serializable {
    /**时间戳*/
    private String timestamp;
    /**话题*/
    private ThemeCollTopic topic;

    public String getTimestamp() {
        return timestamp;
    }

    public ThemeCollTopic getTopic() {
        return topic;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopic(ThemeCollTopic topic) {
        this.topic = topic;
    }
}
