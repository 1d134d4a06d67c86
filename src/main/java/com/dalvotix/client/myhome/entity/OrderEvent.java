/*
 * Pairs an int success flag with an order number, both public fields assigned by the single
 * constructor.
 */
package com.dalvotix.client.myhome.entity;

public class OrderEvent {

    public int success;//是否成功
    public String faceid_order_no;//订单编号

    public OrderEvent(int success, String faceid_order_no) {
        this.success = success;
        this.faceid_order_no = faceid_order_no;
    }
}
