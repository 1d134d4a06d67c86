/*
 * Volley error reported as TYPE.NETWORK that also carries a tips string, which stays null until
 * setTips is called.
 */
package com.android.volley;

public class NotFindError extends VolleyError {
	private String tips;

	@Override
	public TYPE getType() {
		return TYPE.NETWORK;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
