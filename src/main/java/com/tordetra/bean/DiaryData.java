/*
 * Wraps the note list of DiaryItem entries, which starts empty and is replaced by reference in
 * setNotes.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 笔记列表
 */
public class DiaryData implements Serializable {

    private ArrayList<DiaryItem> notes = new ArrayList<DiaryItem>();

    public ArrayList<DiaryItem> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<DiaryItem> notes) {
        this.notes = notes;
    }
}
