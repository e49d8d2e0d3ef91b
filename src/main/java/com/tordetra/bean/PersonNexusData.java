/*
 * Wraps a list of follow or fan entries; it starts empty and getter and setter share one
 * reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关注/粉丝列表
 */
public class PersonNexusData implements Serializable {

    private ArrayList<PersonNexus> users = new ArrayList<PersonNexus>();

    public ArrayList<PersonNexus> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<PersonNexus> users) {
        this.users = users;
    }
}
