/*
 * Serializable holder for one shipping address record. Each private field has a matching getter
 * and setter, and no method checks, converts or defaults any value. A value read back is exactly
 * the value last set, or null if it was never set. Callers must therefore handle null for every
 * field and cast the Object-typed ones themselves.
 */
package com.dalvotix.client.active.entity;

import java.io.Serializable;

/**
 * 众筹收货地址
 */
public class Address implements Serializable {

    private String ID;
    private String UserID;
    private String Consignee;
    /**
     * Province, City, Area and ZipCode are typed Object, so they keep whatever type the caller
     * stored, and readers must check and cast that type before use.
     */
    private Object Province;
    private Object City;
    private Object Area;
    private String Location;
    private String StreetAddress;
    private Object ZipCode;
    /**
     * The creation time and deletion mark are kept as raw strings, and nothing here parses them
     * into a date or a flag.
     */
    private String CreateTime;
    private String IsDeleted;
    private String Mobile;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getConsignee() {
        return Consignee;
    }

    public void setConsignee(String Consignee) {
        this.Consignee = Consignee;
    }

    public Object getProvince() {
        return Province;
    }

    public void setProvince(Object Province) {
        this.Province = Province;
    }

    public Object getCity() {
        return City;
    }

    public void setCity(Object City) {
        this.City = City;
    }

    public Object getArea() {
        return Area;
    }

    public void setArea(Object Area) {
        this.Area = Area;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public String getStreetAddress() {
        return StreetAddress;
    }

    public void setStreetAddress(String StreetAddress) {
        this.StreetAddress = StreetAddress;
    }

    public Object getZipCode() {
        return ZipCode;
    }

    public void setZipCode(Object ZipCode) {
        this.ZipCode = ZipCode;
    }

    public String getMobile() {
        return Mobile;
    }

    /**
     * The parameter name is lowercase, so this plain assignment writes the field without needing
     * this.
     */
    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String IsDeleted) {
        this.IsDeleted = IsDeleted;
    }
}
