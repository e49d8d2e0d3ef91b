/*
 * Wraps one product detail (GoodsInfo) with an image aspect ratio, storing and returning both
 * exactly as given.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品信息模块
 * */
public class GoodsInfoData implements Serializable{
	
	/**
	 * 照片比例
	 * */
	private float imageRatio;
	/**
	 * 项目详情
	 * */
	private GoodsInfo item;
	
	public float getImageRatio() {
		return imageRatio;
	}
	public GoodsInfo getItem() {
		return item;
	}
	public void setImageRatio(float imageRatio) {
		this.imageRatio = imageRatio;
	}
	public void setItem(GoodsInfo item) {
		this.item = item;
	}	
	
	
}
