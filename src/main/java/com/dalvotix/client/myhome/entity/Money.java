/*
 * Holds bean amounts as unparsed strings, set through the constructors or setters, so null or
 * non-numeric text is kept exactly as given.
 */
package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * 斗豆金豆音豆实体
 */
public class Money implements Serializable {

	/**
	 * Changing this version makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	private String gd;// 金豆
	private String dd;// 斗豆
	private String ld;// 礼豆
	/**
	 * Set only through setJd, because no constructor assigns it.
	 */
	private String jd;
	
	

	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public Money() {
	}

	public Money(String gd, String dd) {
		super();
		this.gd = gd;
		this.dd = dd;
	}

	public Money(String gd, String dd, String ld) {
		super();
		this.gd = gd;
		this.dd = dd;
		this.ld = ld;
	}

	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getLd() {
		return ld;
	}

	public void setLd(String ld) {
		this.ld = ld;
	}

	@Override
	public String toString() {
		return "Money [gd=" + gd + "" + dd + "" + ld + "]";
	}
}
