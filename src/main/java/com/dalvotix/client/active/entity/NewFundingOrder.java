/*
 * Data holder for one crowdfunding support order, with a getter and setter for each field and two
 * string constants naming order operations. Amounts are kept as strings, while status fields are
 * ints that read 0 until set. No method here validates, converts or derives any value, and the
 * cover list is a plain field that is never parsed from other data.
 */
package com.dalvotix.client.active.entity;

import com.dalvotix.client.activity.SerializableMarker;

import java.util.ArrayList;

/**
 * 众筹支持记录
 */
public class NewFundingOrder implements SerializableMarker {

   /**
    * The operation string is kept in this constant so every caller uses the same spelling.
    */
   public static final String OP_STATUS_CANCLE_ORDER = "cancel_order";//取消订单
   /**
    * The companion operation string for confirming delivery.
    */
   public static final String OP_STATUS_CONFIRM_DELIVERY = "confirm_delivery";

    private int id;
    private int project_id;
    private int reward_id;
    private int num;
    /**
     * Price and real_amount are strings, so callers must parse them before comparing or summing
     * them.
     */
    private String price;
    private int status;
    /**
     * The status codes are ints whose meanings are not defined here, and 0 cannot be told apart
     * from a value that was never set.
     */
    private int delivery_status;
    private String invalid_time;
    private String pay_type;
    private String project_title;
    /**
     * Unlike NewFunding, this list is never parsed from a cover string. It is null unless
     * setCover_list is called.
     */
    private ArrayList<String> cover_list;
    private String project_cover;
    private String reward_title;
    /**
     * Kept as an uninterpreted string, and nothing here reads it.
     */
    private String addr_limit;
    private String real_amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public String getReal_amount() {
        return real_amount;
    }

    public void setReal_amount(String real_amount) {
        this.real_amount = real_amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getInvalid_time() {
        return invalid_time;
    }

    public void setInvalid_time(String invalid_time) {
        this.invalid_time = invalid_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getProject_title() {
        return project_title;
    }

    public void setProject_title(String project_title) {
        this.project_title = project_title;
    }

    public ArrayList<String> getCover_list() {
        return cover_list;
    }

    public void setCover_list(ArrayList<String> cover_list) {
        this.cover_list = cover_list;
    }

    public String getProject_cover() {
        return project_cover;
    }

    public void setProject_cover(String project_cover) {
        this.project_cover = project_cover;
    }

    public String getReward_title() {
        return reward_title;
    }

    public void setReward_title(String reward_title) {
        this.reward_title = reward_title;
    }

    public String getAddr_limit() {
        return addr_limit;
    }

    public void setAddr_limit(String addr_limit) {
        this.addr_limit = addr_limit;
    }
}
