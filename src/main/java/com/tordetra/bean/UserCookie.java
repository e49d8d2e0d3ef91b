/*
 * Holds one cookie's name, value, domain, max age and path as raw Strings, each stored and
 * returned unchanged.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 用户cookie
 */
public class UserCookie implements Serializable {

    private String name;
    private String value;
    /**
     * Null until set; nothing here checks it against any host.
     */
    private String domain;
    /**
     * Kept as a String, so it must be parsed before any numeric use, and a missing value stays
     * null rather than 0.
     */
    private String maxAge;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
