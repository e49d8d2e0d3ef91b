/*
 * Groups recommended goods for a diary list item: one image aspect ratio and the list of
 * DiaryRecommendItem objects, both stored and returned by reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaryRecommendData implements Serializable{
	
	/**
	 * 图片宽高比
	 * 
	 * */
	private float imageRatio;
	/**
	 * 推荐商品项目
	 * */
	private ArrayList<DiaryRecommendItem> items;
	public float getImageRatio() {
		return imageRatio;
	}
	public ArrayList<DiaryRecommendItem> getItems() {
		return items;
	}
	public void setImageRatio(float imageRatio) {
		this.imageRatio = imageRatio;
	}
	public void setItems(ArrayList<DiaryRecommendItem> items) {
		this.items = items;
	}
	
	
	
}
