/*
 * Plain data record with getters and setters for log entry fields, whose snake_case names match
 * the fields. Every field is a String except change_type, which is an int. Unlike TaskList, it
 * does not implement Serializable, and it does no validation or conversion of its own.
 */
package com.dalvotix.client.myhome.musiciantask.entity;

public class YdlogEntity {

    private String pid;
    private String c;
    private String task_id;
    /**
     * Bean amounts are held as strings, so callers must parse them before doing any arithmetic or
     * comparison.
     */
    private String musician_bean_change;
    private String musician_bean_balance;
    private String year_num;

    private String purchase_num;
    private String purchase_item_id;
    /**
     * As an int, this reads 0 when it was never set, whereas the String fields read null.
     */
    private int    change_type;
    /**
     * Kept as raw text; this class neither parses it nor fixes a date format.
     */
    private String create_time;
    private String title;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getMusician_bean_change() {
        return musician_bean_change;
    }

    public void setMusician_bean_change(String musician_bean_change) {
        this.musician_bean_change = musician_bean_change;
    }

    public String getMusician_bean_balance() {
        return musician_bean_balance;
    }

    public void setMusician_bean_balance(String musician_bean_balance) {
        this.musician_bean_balance = musician_bean_balance;
    }

    public String getYear_num() {
        return year_num;
    }

    public void setYear_num(String year_num) {
        this.year_num = year_num;
    }

    public int getChange_type() {
        return change_type;
    }

    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

    public String getPurchase_item_id() {
        return purchase_item_id;
    }

    public void setPurchase_item_id(String purchase_item_id) {
        this.purchase_item_id = purchase_item_id;
    }

    public String getPurchase_num() {
        return purchase_num;
    }

    public void setPurchase_num(String purchase_num) {
        this.purchase_num = purchase_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
