package com.dalvotix.client.active.entity;

/**
 * One crowdfunding order in detail, read with Gson from the order-detail reply; the address text is the location followed by the street.
 */
public class FundingOrderDetail {
    private String orderid;
    private String itemId;
    private String itemName;
    private String price;
    private String number;
    private String createTime;
    private int status;
    private String statusStr;
    private int allow_edit;
    private String addressId;
    private String newAddress;
    private String consignee;
    private String mobile;

    public String getOrderid() {
        return orderid;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public int getAllow_edit() {
        return allow_edit;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }
    /**
     * Shows a newly chosen delivery address until the detail is fetched again.
     */
    public void changeAddress(Address address) {
        this.addressId = address.getID();
        this.newAddress = address.getLocation() + address.getStreetAddress();
        this.consignee = address.getConsignee();
        this.mobile = address.getMobile();
    }
}
