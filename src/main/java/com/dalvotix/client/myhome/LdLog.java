/*
 * Extends JdLog with an order id, a second id, a status and an integer type, all of which can only
 * be set. Its toString prints just these four fields and leaves out the inherited ones.
 */
package com.dalvotix.client.myhome;

import java.io.Serializable;

public class LdLog extends JdLog implements Serializable {
	private String orderId;
	private String wsingId;
	private String status;
	private int type;

	public void setOrderId(String order_id) {
		this.orderId = order_id;
	}

	public void setWsingId(String wsing_id) {
		this.wsingId = wsing_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "LDLogs [orderId=" + orderId + ", wsingId=" + wsingId + ", status=" + status + ", type=" + type + "]";
	}

}
