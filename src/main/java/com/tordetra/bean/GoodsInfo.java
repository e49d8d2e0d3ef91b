/*
 * Holds the full detail of one product: identity and status codes, images, prices and stock, a
 * time window, description, tax, freight, refund and shipping details, brand, share settings, and
 * lists of properties, SKUs, sale properties and service entries. All fields are declared after
 * the accessors, which Java allows. Prices, times and freight are Strings with no parsing or
 * checks here, while status, buy, tax and refund codes are ints stored without range checks.
 * Getters for the array and lists return the stored references, so callers share them.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品
 * */
public class GoodsInfo implements Serializable{
	
	
	/**
	 * Channel and sales-volume accessors are grouped at the top; their fields sit at the end of
	 * the class and default to 0.
	 */
	public int getChannelId() {
		return channelId;
	}
	
	public int getSalesVolume() {
		return salesVolume;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public void setSalesVolume(int salesVolume) {
		this.salesVolume = salesVolume;
	}
	public ArrayList<GoodsServiceInfo> getServiceInfo() {
		return serviceInfo;
	}
	
	public void setServiceInfo(ArrayList<GoodsServiceInfo> serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	
	/**
	 * currentTime is text like startTime and endTime; comparing them needs parsing outside this
	 * class.
	 */
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}	
	
	
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * No check keeps status within the listed codes; any int is stored.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setBuyStatus(int buyStatus) {
		this.buyStatus = buyStatus;
	}

	/**
	 * Keeps the caller's array, not a copy; later writes to that array show up here.
	 */
	public void setImages(String[] images) {
		this.images = images;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * Product-level stock; each GoodsSkus also carries its own stock, and nothing here keeps the
	 * two in step.
	 */
	public void setStock(int stock) {
		this.stock = stock;
	}

	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Only stores the flag; price and originalPrice are not changed to match it.
	 */
	public void setHasPriceRange(boolean hasPriceRange) {
		this.hasPriceRange = hasPriceRange;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setFreeTax(int freeTax) {
		this.freeTax = freeTax;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public void setRefund(int refund) {
		this.refund = refund;
	}

	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}
	
	public void setShipTime(String shipTime) {
		this.shipTime = shipTime;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public void setShipRange(String shipRange) {
		this.shipRange = shipRange;
	}

	public void setBrand(GoodsBand brand) {
		this.brand = brand;
	}
	
	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}
	

	/**
	 * Replaces the list reference; the previous list is not cleared or merged.
	 */
	public void setProperties(ArrayList<GoodsPropertie> properties) {
		this.properties = properties;
	}

	public void setSkus(ArrayList<GoodsSkus> skus) {
		this.skus = skus;
	}

	public void setSaleProperties(ArrayList<GoodsSaleProperties> saleProperties) {
		this.saleProperties = saleProperties;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

	public int getBuyStatus() {
		return buyStatus;
	}

	public String[] getImages() {
		return images;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscount() {
		return discount;
	}

	public int getStock() {
		return stock;
	}
	
	public String getRemark() {
		return remark;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHasPriceRange() {
		return hasPriceRange;
	}
	
	public int getType() {
		return type;
	}

	public int getFreeTax() {
		return freeTax;
	}

	public String getFreight() {
		return freight;
	}

	public int getRefund() {
		return refund;
	}

	public String getShipAddress() {
		return shipAddress;
	}

	public String getShipTime() {
		return shipTime;
	}
	
	public String getExpress() {
		return express;
	}

	public String getShipRange() {
		return shipRange;
	}

	public GoodsBand getBrand() {
		return brand;
	}
	
	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public ArrayList<GoodsPropertie> getProperties() {
		return properties;
	}

	public ArrayList<GoodsSkus> getSkus() {
		return skus;
	}

	public ArrayList<GoodsSaleProperties> getSaleProperties() {
		return saleProperties;
	}

	/**
	 * 内部ID
	 * */
	private int id;
	/**
	 * 项目名
	 * */
	private String title;
	/**
	 * 商品状态(0：删除，1：可用，2：过期)
	 * */
	private int status;
	/**
	 * 购买状态(0：禁止购买，1：可以购买)
	 * */
	private int buyStatus;
	/**
	 * 商品图片
	 * */
	private String [] images;
	/**
	 * 原始价格
	 * */
	private String originalPrice;
	/**
	 * 价格
	 * */
	private String price;
	/**
	 * 折扣
	 * */
	private String discount;
	/**
	 * 库存
	 * */
	private int stock;
	/**
	 * 标签
	 * */
	private String remark;
	/**
	 * 开始时间
	 * */
	private String startTime;
	/**
	 * 结束时间
	 * */
	private String endTime;
	/**
	 * 描述
	 * */
	private String description;
	/**
	 * 是否是一个价格范畴
	 * */
	private boolean hasPriceRange;
	
	/**
	 * An int code stored as given, with no check on its value.
	 */
	private int type;
	/**
	 * 过税
	 * */
	private int freeTax;
	/**
	 * 运费
	 * */
	private String freight;
	/**
	 * 是否可以退款
	 * */
	private int refund;
	/**
	 * 货单地址
	 * */
	private String shipAddress;
	/**
	 * 货单时间
	 * */
	private String shipTime;
	/**
	 * 快递
	 * */
	private String express;
	/**
	 * 货单范畴
	 * */
	private String shipRange;
	
	/**
	 * Brand and share settings; both stay null until their setters run.
	 */
	private GoodsBand brand;
	private ShareInfo shareInfo;
	
	/**
	 * Lists of properties, SKUs, sale properties and services; each is kept by reference and is
	 * null until set.
	 */
	private ArrayList<GoodsPropertie> properties;
	private ArrayList<GoodsSkus> skus;
	private ArrayList<GoodsSaleProperties> saleProperties;
	private ArrayList<GoodsServiceInfo> serviceInfo;
	/**
	 * Time string stored without parsing.
	 */
	private String currentTime;
	private int channelId;
	private int salesVolume;
	
	
	
	
}
