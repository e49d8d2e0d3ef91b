/*
 * Holds one review in detail: identifiers, status and category, title and subtitle, header image,
 * counters, the viewer's like flag, a head text, a list of EvaContent blocks, a tail text, and
 * nested author and share objects. Accessors only copy values and references, so counters are
 * never adjusted when hasFavorite changes and the contents list is neither sorted nor copied.
 * Block order may come from EvaContent.getOrder() or from list position; nothing here reconciles
 * the two.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 测评信息
 * */
public class EvaInfo implements Serializable{
	
	/**
	 * 内部ID
	 * */
	private int id;
	/**
	 * 状态
	 * */
	private int status;
	/**
	 * 分类id
	 * */
	private int categoryId;
	/**
	 * 标题
	 * */
	private String title;
	/**
	 * 图片
	 * */
	private String image;
	/**
	 * 时间戳
	 * */
	private String timestamp;
	/**
	 * 子标题
	 * */
	private String subTitle;
	/**
	 * 是否喜欢
	 * */
	private boolean hasFavorite;
	/**
	 * 喜欢数量
	 * */
	private int favoriteNum;
	/**
	 * 评论数量
	 * */
	private int commentNum;
	/**
	 * 分享数量
	 * */
	private int shareNum;
	/**
	 * 正文头部
	 * */
	private String headContent;
	/**
	 * 正文尾部
	 * */
	private String tailContent;
	/**
	 * 正文
	 * */
	private ArrayList<EvaContent> contents;
	/**
	 * 用户信息
	 * */
	private Evaluation userInfo;
	/**
	 * 分享设置
	 * */
	private ShareInfo shareInfo;
	
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public String getTitle() {
		return title;
	}
	public String getImage() {
		return image;
	}
	/**
	 * The timestamp is kept as a String, with no format check or conversion here.
	 */
	public String getTimestamp() {
		return timestamp;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public boolean isHasFavorite() {
		return hasFavorite;
	}
	public int getFavoriteNum() {
		return favoriteNum;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public int getShareNum() {
		return shareNum;
	}
	public String getHeadContent() {
		return headContent;
	}
	public String getTailContent() {
		return tailContent;
	}
	/**
	 * Returns the stored list itself, so adding or removing blocks through it changes this review.
	 */
	public ArrayList<EvaContent> getContents() {
		return contents;
	}
	/**
	 * The author is held as an Evaluation, the same type DiaryInfo and DiaryItem use for their
	 * userInfo.
	 */
	public Evaluation getUserInfo() {
		return userInfo;
	}	
	public ShareInfo getShareInfo() {
		return shareInfo;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public void setHasFavorite(boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}
	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}
	public void setHeadContent(String headContent) {
		this.headContent = headContent;
	}
	public void setTailContent(String tailContent) {
		this.tailContent = tailContent;
	}
	public void setContents(ArrayList<EvaContent> contents) {
		this.contents = contents;
	}
	public void setUserInfo(Evaluation userInfo) {
		this.userInfo = userInfo;
	}	
	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}
	
	
}
