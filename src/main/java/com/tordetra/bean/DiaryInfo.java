/*
 * Describes one diary post in full: body text, image references, counters, the viewer's like flag,
 * and nested objects for the author, sharing, comments and recommended goods. The accessors only
 * store and return values, so favoriteNum is not tied to hasFavorite; changing one does not update
 * the other. Serializing an instance also serializes the nested Evaluation, ShareInfo, CommentData
 * and RecommendModel objects, and throws NotSerializableException if any of them is not
 * serializable.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 日记信息
 * 
 * */
public class DiaryInfo implements Serializable{
	
	/**
	 * 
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
	 * 用户ID
	 * */
	private int userId;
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
	private RecommendModel recommendModel;	
	
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public int getUserId() {
		return userId;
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
	 * Returns the array itself, not a copy, so writes into it change this post's images.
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
	
	/**
	 * Recommended goods here use RecommendModel, whereas DiaryItem holds DiaryRecommendData in the
	 * same slot.
	 */
	public RecommendModel getRecommendModel() {
		return recommendModel;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUserId(int userId) {
		this.userId = userId;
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
	/**
	 * Keeps the caller's array reference; a null array is stored as is.
	 */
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
	public void setRecommendModel(RecommendModel recommendModel) {
		this.recommendModel = recommendModel;
	}
	
	
}
