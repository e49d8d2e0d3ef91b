/*
 * Describes one block of a review body, with a type code, a position number and a value, plus
 * price and item identifiers. The fields are independent, so nothing here clears the price or item
 * IDs when type is set to a value other than the goods code.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 评测正文
 * */
public class EvaContent implements Serializable{
	
	/**
	 * 0：标记，1：商品，2：链接
	 * */
	private int type;
	/**
	 * 评测编号
	 * */
	private int order;
	/**
	 * 链接
	 * */
	private String value;
	/**
	 * 是否有价格跨度
	 * */
	private boolean hasPriceRange;
	/**
	 * 价格
	 * */
	private String price;
	/**
	 * 淘宝ID
	 * */
	private String platformItemId;
	/**
	 * 外部链接ID
	 * */
	private String outerItemId;
	
	public int getType() {
		return type;
	}
	public int getOrder() {
		return order;
	}
	public String getValue() {
		return value;
	}
	public boolean isHasPriceRange() {
		return hasPriceRange;
	}
	/**
	 * The price is text; nothing here parses it, so a caller needing a number must convert it.
	 */
	public String getPrice() {
		return price;
	}	
	public String getPlatformItemId() {
		return platformItemId;
	}
	public String getOuterItemId() {
		return outerItemId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setHasPriceRange(boolean hasPriceRange) {
		this.hasPriceRange = hasPriceRange;
	}
	public void setPrice(String price) {
		this.price = price;
	}	
	public void setPlatformItemId(String platformItemId) {
		this.platformItemId = platformItemId;
	}
	public void setOuterItemId(String outerItemId) {
		this.outerItemId = outerItemId;
	}
	
	
}
