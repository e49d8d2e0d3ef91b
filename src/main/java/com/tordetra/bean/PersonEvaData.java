/*
 * Wraps the user's published evaluations; the list starts empty and the getter returns the live
 * list, not a copy.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人发布的测评列表
 */
public class PersonEvaData implements Serializable {

    private ArrayList<PersonEva> evaluations = new ArrayList<PersonEva>();

    public ArrayList<PersonEva> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(ArrayList<PersonEva> evaluations) {
        this.evaluations = evaluations;
    }
}
