/*
 * Holds one bean-account log entry with every field stored as a String, and can be serialized so
 * it can be passed around. Only subject, add time and change number have getters. The
 * before-number and balance can be set, but appear only in toString, which labels them with
 * underscore names.
 */
package com.dalvotix.client.myhome;

import java.io.Serializable;

public class JdLog implements Serializable {
	private String subject;
	private String gdBeforeNum;
	private String balance;
	private String addTime;
	private String changeNum;
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setGdBeforeNum(String gd_before_num) {
		this.gdBeforeNum = gd_before_num;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String add_time) {
		this.addTime = add_time;
	}
	public String getChangeNum() {
		return changeNum;
	}
	public void setChangeNum(String change_num) {
		this.changeNum = change_num;
	}
	@Override
	public String toString() {
		return "JDLogs [subject=" + subject + ", gd_before_num="
				+ gdBeforeNum + ", balance=" + balance + ", add_time=" + addTime + ", change_num="
				+ changeNum + "]";
	}
	
}
