package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * Fields match the keys of the sample response below. status is held as a String although the
 * sample carries it as a number.
 */
public class SignData implements Serializable{

	/**
	 * {"status": 1, "msg": "", "errMsg": "", "errNo": 0, "data": 3, "dd": 1, "days": 1}
	 */
	
	private long data; //该数值为 今天签到获得的酷币数	
	private long dd;	//1: 表示 今天已签到 ,0: 表示 今天未签到
	private String status;	//0: 签到请求执行失败，1: 签到请求执行成功
	private int days;	//连续签到的天数
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getDd() {
		return dd;
	}
	public void setDd(long dd) {
		this.dd = dd;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public long getData() {
		return data;
	}
	public void setData(long data) {
		this.data = data;
	}
}
