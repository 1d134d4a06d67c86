/*
 * Holds the two values a successful bizNo reply yields, the business number and merchant id, which
 * ZhiMaActivity hands to the certification SDK.
 */
package com.dalvotix.client.certify.a;

public class BizInfo {
    private String bizNo;

    private String merchantId;

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
