/*
 * Carries a user's withdrawal settings as a mutable Serializable bean, with one getter and one
 * setter for each field. There are no checks, defaults or derived values. The Alipay account and
 * the bank fields sit side by side, and nothing here decides which of the two is in use.
 */
package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * The withdrawal settings of a user: whether the identity is verified, the bound Alipay or bank
 * account with its holder and contact, the rate and minimum amount, and the tips to show.
 */
public class TleTips implements Serializable {
    /**
     * An int flag, 0 until set. The class gives no meaning to any value.
     */
    private int hasAuth;
    private String truename;
    private String alipay;
    /**
     * account, bank, subbank, province and city together describe the bank account. alipay is kept
     * apart from them.
     */
    private String account;
    private String bank;
    private String subbank;
    /**
     * Tip text for the bank account, separate from the general text in tips.
     */
    private String bankTips;
    private String province;
    private String city;
    /**
     * mobile and qq are contact details stored as text, so leading zeros are kept.
     */
    private String mobile;
    private String qq;
    /**
     * rate and minMoney are doubles that stay 0.0 when never set, which looks the same as a real
     * zero.
     */
    private double rate;
    private double minMoney;
    /**
     * Stored as a long, with no unit conversion done here.
     */
    private long systemtime;
    private String tips;

    public int getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(int hasAuth) {
        this.hasAuth = hasAuth;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getSubbank() {
        return subbank;
    }

    public void setSubbank(String subbank) {
        this.subbank = subbank;
    }

    public String getBankTips() {
        return bankTips;
    }

    public void setBankTips(String bankTips) {
        this.bankTips = bankTips;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(double minMoney) {
        this.minMoney = minMoney;
    }

    public long getSystemtime() {
        return systemtime;
    }

    public void setSystemtime(long systemtime) {
        this.systemtime = systemtime;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
