/*
 * Holds the delivery status of one order: courier name and phone, order and tracking numbers, an
 * image, an item count and a list of EmsTrack entries. Order and tracking numbers are Strings, so
 * leading zeros and long values survive intact, while status and count are plain ints with no
 * range check.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EMS信息
 * */
public class EmsInfo implements Serializable{
	
	/**
	 * 
	 * ID
	 * */
	private int id;
	/**
	 * 订单状态
	 * */
	private int status;
	/**
	 * 快递公司名字
	 * */
	private String companyName;
	/**
	 * 快递公司电话
	 * */
	private String companyMobile;
	/**
	 * 订单号
	 * */
	private String orderNum;
	/**
	 * 物流单号
	 * */
	private String logisNum;	
	/**
	 * 图片
	 * */
	private String image;
	/**
	 * 商品数量
	 * */
	private int count;
	/**
	 * 追踪列表
	 * */
	private ArrayList<EmsTrack> tracks;
	
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getCompanyMobile() {
		return companyMobile;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getLogisNum() {
		return logisNum;
	}
	public String getImage() {
		return image;
	}
	public int getCount() {
		return count;
	}
	/**
	 * Returns the stored list itself; an empty or null list passes through unchanged, so callers
	 * must handle both when showing tracking entries.
	 */
	public ArrayList<EmsTrack> getTracks() {
		return tracks;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setCompanyMobile(String companyMobile) {
		this.companyMobile = companyMobile;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public void setLogisNum(String logisNum) {
		this.logisNum = logisNum;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTracks(ArrayList<EmsTrack> tracks) {
		this.tracks = tracks;
	}	
	
}
