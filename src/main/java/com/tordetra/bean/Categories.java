/*
 * Holds one category's id, its name and two image strings, one for the unselected and one for the
 * selected state. It is a plain Serializable holder with getters and setters that do no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class Categories implements Serializable{
    private int id;
    private String name;
    /**
     * The two image fields are independent strings. Nothing here chooses between them.
     */
    private String unselectedImage;
    private String selectedImage;
    
    
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getUnselectedImage() {
        return unselectedImage;
    }
    public String getSelectedImage() {
        return selectedImage;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setUnselectedImage(String unselectedImage) {
        this.unselectedImage = unselectedImage;
    }
    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }
}
