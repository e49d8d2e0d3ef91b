/*
 * Holds one home category tab: an id, name and two images plus local index and selection state. It
 * can travel both as Serializable and as Parcelable; writeToParcel writes every field, and the
 * Parcel constructor, called through CREATOR, reads them back in the same order. The no-argument
 * constructor leaves all fields at their defaults for code that fills them through setters.
 */
package com.tordetra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 首页分类标签(通过Bundle以Parcelable传给首页)
 */
public class HomeTab implements Parcelable, Serializable {

    private int id;
    private String name;

    /**
     * 选中时的图片
     */
    private String selectedImage;

    /**
     * 未选中时的图片
     */
    private String unselectedImage;

    /**
     * 标签位置(本地)
     */
    private int index;

    /**
     * 是否选中(本地)
     */
    private boolean select;

    public HomeTab() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other misaligns every later read.
     */
    protected HomeTab(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selectedImage = in.readString();
        unselectedImage = in.readString();
        index = in.readInt();
        // A boolean travels as one byte, so any non-zero byte reads back as true.
        select = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild HomeTab objects and arrays from a Parcel.
     */
    public static final Creator<HomeTab> CREATOR = new Creator<HomeTab>() {
        @Override
        public HomeTab createFromParcel(Parcel in) {
            return new HomeTab(in);
        }

        @Override
        public HomeTab[] newArray(int size) {
            return new HomeTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(selectedImage);
        dest.writeString(unselectedImage);
        dest.writeInt(index);
        // Writes true as 1 and false as 0, matching the check in the Parcel constructor.
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public String getUnselectedImage() {
        return unselectedImage;
    }

    public void setUnselectedImage(String unselectedImage) {
        this.unselectedImage = unselectedImage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
