/*
 * Holds a follower count and three income amounts (total, previous day, pending withdrawal) as
 * Strings. Unlike the other beans in this package it does not implement Serializable, so Java
 * serialization of it, directly or nested in a serializable object, throws
 * NotSerializableException.
 */
package com.tordetra.bean;

/**
 * 已有粉丝和收益以及待提现收益
 */
public class FansAndIncome {
	private int fansNumber;// 粉丝数
	private String income;// 总收益
	private String preIncome;// 上一日收益
	
	
	public int getFansNumber() {
		return fansNumber;
	}

	public void setFansNumber(int fansNumber) {
		this.fansNumber = fansNumber;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getPreIncome() {
		return preIncome;
	}

	public void setPreIncome(String preIncome) {
		this.preIncome = preIncome;
	}

	public String getCashing() {
		return cashing;
	}

	public void setCashing(String cashing) {
		this.cashing = cashing;
	}

	private String cashing;// 待提现收益	
}
