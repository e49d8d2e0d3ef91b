/*
 * Bundles the data for one review page: an image aspect ratio, the EvaInfo with the review itself
 * and the CommentData for its comments. Each accessor only stores or returns the reference, so a
 * part never set stays null.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 评测评论信息
 * 
 * */
public class EvaData implements Serializable{
	
	/**
	 * 图片比例
	 * */
	private float imageRatio;
	/**
	 * 评测信息
	 * */
	private EvaInfo evaluation;
	/**
	 * 评论信息
	 * */
	private CommentData commentModel;
	public float getImageRatio() {
		return imageRatio;
	}
	public EvaInfo getEvaluation() {
		return evaluation;
	}
	public CommentData getCommentModel() {
		return commentModel;
	}
	public void setImageRatio(float imageRatio) {
		this.imageRatio = imageRatio;
	}
	public void setEvaluation(EvaInfo evaluation) {
		this.evaluation = evaluation;
	}
	public void setCommentModel(CommentData commentModel) {
		this.commentModel = commentModel;
	}	
	
}
