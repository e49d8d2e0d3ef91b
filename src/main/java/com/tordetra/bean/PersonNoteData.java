/*
 * Holds one page of a user's published notes: the page number, the total count across pages, an
 * image ratio and the PersonNote list for that page.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户发布的笔记
 */

public class PersonNoteData implements Serializable {
    private int page;//当前的页码
    /**
     * totalCount is stored as given and is not compared with the size of notes.
     */
    private int totalCount;//总记录数
    private float imageRatio;//图片真始尺寸与数据尺寸的比例值
    private ArrayList<PersonNote> notes;//笔记数据

    public int getPage() {
        return page;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<PersonNote> getNotes() {
        return notes;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setNotes(ArrayList<PersonNote> notes) {
        this.notes = notes;
    }
}
