package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * A bank of the withdrawal bank list, parsed with Gson: id, full and short name, whether it is a
 * commonly used bank ("1") and its pinyin, which the loaders fill in for searching.
 */
public class BankEntity implements Serializable {
    private String id;
    private String bank;
    private String shortname;
    private String commonUse;
    private String pingyin;

    public String getId() {
        return id;
    }

    public String getBank() {
        return bank;
    }

    public String getShortname() {
        return shortname;
    }

    public String getCommonUse() {
        return commonUse;
    }

    public String getPingyin() {
        return pingyin;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }
}
