/*
 * Holds one comment as a plain serializable record: who wrote it, which item it belongs to, whom
 * it replies to, when, and its text. Every method only reads or writes one field, with no checks
 * or conversion, so null strings and any int pass through unchanged.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 评论
 * */
public class CommentItem implements Serializable{
	
	/**
	 * 评论者ID
	 * */
	private int userId;
	/**
	 * 评论的项目内部ID
	 * */
	private int dataId;	
	/**
	 * 评论者昵称
	 * */
	private String userName;
	/**
	 * Avatar reference for the commenter, kept as text; nothing here checks its form.
	 */
	private String userAvatar;
	/**
	 * 评论时间戳
	 * */
	private String timestamp;
	/**
	 * 回复用户ID
	 * */
	private String replyUserId;
	/**
	 * 回复用户昵称
	 * */
	private String replyUsername;
	/**
	 * 评论文本
	 * */
	private String content;	
	
	public int getUserId() {
		return userId;
	}

	public int getDataId() {
		return dataId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	/**
	 * The commenter ID is an int but the reply target ID is a String, so matching a reply against
	 * a userId needs a conversion by the caller.
	 */
	public String getReplyUserId() {
		return replyUserId;
	}

	public String getReplyUsername() {
		return replyUsername;
	}

	public String getContent() {
		return content;
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public void setReplyUsername(String replyUsername) {
		this.replyUsername = replyUsername;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
