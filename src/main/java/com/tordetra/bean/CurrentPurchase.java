/*
 * Carries goods on sale now: an image aspect ratio, a total count and the list of SnapGoods.
 * totalCount is stored separately from items, so it need not equal items.size(); nothing here
 * keeps the two in step.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 现在购买的产品
 * */
public class CurrentPurchase implements Serializable{
	
	/**
	 * 图片比例
	 * */
	private float imageRatio;
	/**
	 * 项目总数量
	 * */
	private int totalCount;
	/**
	 * 商品列表
	 * */
	private ArrayList<SnapGoods> items;
	
	public void setImageRatio(float imageRatio) {
		this.imageRatio = imageRatio;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setItems(ArrayList<SnapGoods> items) {
		this.items = items;
	}	
	
	public float getImageRatio() {
		return imageRatio;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<SnapGoods> getItems() {
		return items;
	}	

}
