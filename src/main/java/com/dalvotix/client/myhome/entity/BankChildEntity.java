package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * A branch (sub-bank) of a bank, as listed for a chosen bank, province and city, with its pinyin
 * for searching.
 */
public class BankChildEntity implements Serializable {
    private String name;
    private String pinying;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinying() {
        return pinying;
    }

    public void setPinying(String pinying) {
        this.pinying = pinying;
    }
}
