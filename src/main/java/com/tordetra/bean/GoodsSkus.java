/*
 * Describes one SKU of a product: its ID, original and current price as text, stock, and a pairs
 * string of attributes. Accessors come first and fields last, and nothing here parses pairs or
 * prices, so callers decide how to read them.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class GoodsSkus implements Serializable{
	
	
	public void setId(int id) {
		this.id = id;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public void setPairs(String pairs) {
		this.pairs = pairs;
	}

	public int getId() {
		return id;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public String getPrice() {
		return price;
	}
	public int getStock() {
		return stock;
	}
	public String getPairs() {
		return pairs;
	}
	
	/**
	 *
	 * skuID
	 * */
	private int id;
	/**
	 * 原始价格
	 * */
	private String originalPrice;
	/**
	 * 价格
	 * */
	private String price;
	/**
	 * 库存
	 * */
	private int stock;
	/**
	 * 属性
	 * */
	private String pairs;
	
}
