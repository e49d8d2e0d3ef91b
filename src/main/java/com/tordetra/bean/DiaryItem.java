/*
 * Represents a diary post as shown in a list, with the same content, counters and nested author,
 * share and comment objects as DiaryInfo, but with DiaryRecommendData for the recommended goods
 * and no userId field. It adds a boolean isShow that starts false and has its own accessor pair.
 * As in the other beans, accessors only copy values and references, so counts and flags are not
 * kept consistent with each other.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 日记列表项目
 * */
public class DiaryItem implements Serializable{	
	
	/**
	 * 图片列表
	 * */
	private String [] images;	
	/**
	 * 内部ID
	 * */
	private int id;
	/**
	 * 推荐状态
	 * */
	private int status;		
	/**
	 * 正文
	 * */
	private String detail;
	/**
	 * 发布日期
	 * */
	private String publishDate;
	/**
	 * 评论数量
	 * */
	private int commentNum;
	/**
	 * 分享数量
	 * */
	private int shareNum;
	/**
	 * 喜欢数量
	 * */
	private int favoriteNum;
	/**
	 * 是否喜欢了
	 * */
	private boolean hasFavorite;	
	/**
	 * 用户信息
	 * */
	private Evaluation userInfo;
	/**
	 * 分享设置
	 * */
	private ShareInfo shareInfo;
	/**
	 * 评论模块信息
	 * */
	private CommentData commentModel;	
	/**
	 * 推荐商品
	 * */
	private DiaryRecommendData recommendModel;	
	
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public void setHasFavorite(boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}
	public void setImages(String[] images) {
		this.images = images;
	}
	public void setUserInfo(Evaluation userInfo) {
		this.userInfo = userInfo;
	}
	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}
	public void setCommentModel(CommentData commentModel) {
		this.commentModel = commentModel;
	}
	public void setRecommendModel(DiaryRecommendData recommendModel) {
		this.recommendModel = recommendModel;
	}
	
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public String getDetail() {
		return detail;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public int getShareNum() {
		return shareNum;
	}
	public int getFavoriteNum() {
		return favoriteNum;
	}
	public boolean isHasFavorite() {
		return hasFavorite;
	}
	/**
	 * Hands out the stored array itself; callers that modify it alter this item.
	 */
	public String[] getImages() {
		return images;
	}
	public Evaluation getUserInfo() {
		return userInfo;
	}	
	public ShareInfo getShareInfo() {
		return shareInfo;
	}
	public CommentData getCommentModel() {
		return commentModel;
	}	
	public DiaryRecommendData getRecommendModel() {
		return recommendModel;
	}
	
	/**
	 * Explicitly initialised to false, which matches the boolean default, so an item reads as not
	 * shown until setIsShow(true) is called.
	 */
	private boolean isShow = false;

	/**
	 * The getter is named isShow() and the setter setIsShow(), so bean-style introspection sees a
	 * read property named show and a write property named isShow rather than one read-write
	 * property.
	 */
	public boolean isShow() {
		return isShow;
	}
	
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
	
}
