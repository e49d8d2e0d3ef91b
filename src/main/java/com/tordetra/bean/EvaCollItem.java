/*
 * Wraps one favourited review entry: a timestamp string for the last update and the EvaColl it
 * refers to, both stored exactly as set.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 测评收藏
 * */
public class EvaCollItem implements Serializable{
	
	/**
	 * 更新时间戳
	 * */
	private String timestamp;
	/**
	 * 测评
	 * 
	 * */
	private EvaColl evaluation;

	public String getTimestamp() {
		return timestamp;
	}

	public EvaColl getEvaluation() {
		return evaluation;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setEvaluation(EvaColl evaluation) {
		this.evaluation = evaluation;
	}	
	
}
