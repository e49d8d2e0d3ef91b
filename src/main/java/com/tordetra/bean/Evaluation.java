/*
 * Holds one user's review entry: score, text, summary, timestamp, author details, a follow flag,
 * lists of merits and defects, and a list of Step objects. Other beans in this package reuse it to
 * hold author information as userInfo. The score is a String, so any number format passes through
 * unchecked. List getters return the stored lists themselves, so callers share them and can change
 * them.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据回复
 * */
public class Evaluation implements Serializable{
	
	/**
	 * 得分
	 * */
	private String score;
	/**
	 * 内容摘要
	 * */
	private String content;
	/**
	 * 发布时间戳
	 * */
	private String timestamp;
	/**
	 * 用户昵称
	 * */
	private String userName;
	/**
	 * 用户标签
	 * */
	private String userTagValue;
	/**
	 * 用户头像
	 * */
	private String userAvatar;
	/**
	 * The author's numeric ID; it defaults to 0 when never set.
	 */
	private int userId;
	/**
	 * 是否关注某人
	 * */
	private boolean hasFollowed;
	/**
	 * 优点
	 * */
	private ArrayList<String> merits;
	/**
	 * 缺点
	 * */
	private ArrayList<String> defects;
	/**
	 * 简短的描述
	 * */
	private String summary;
	
	/**
	 * Step entries stored exactly as given; null until setSteps is called.
	 */
	private ArrayList<Step> steps;
	
	public String getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserTagValue() {
		return userTagValue;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public int getUserId() {
		return userId;
	}
	public ArrayList<String> getMerits() {
		return merits;
	}
	public ArrayList<String> getDefects() {
		return defects;
	}
	public String getSummary() {
		return summary;
	}
	public ArrayList<Step> getSteps() {
		return steps;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserTagValue(String userTagValue) {
		this.userTagValue = userTagValue;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setMerits(ArrayList<String> merits) {
		this.merits = merits;
	}
	public void setDefects(ArrayList<String> defects) {
		this.defects = defects;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setSteps(ArrayList<Step> steps) {
		this.steps = steps;
	}
	/**
	 * Follow-state accessors sit after the rest; the flag defaults to false.
	 */
	public boolean isHasFollowed() {
		return hasFollowed;
	}
	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}
}
