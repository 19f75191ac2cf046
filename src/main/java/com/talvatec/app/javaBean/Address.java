/*
 * Plain mutable holder for one postal address of a user: province, city and county names with
 * their numeric IDs, the street text, phone numbers, email, postal code and delivery preferences.
 * It has no parceling, serialization hooks or validation, so every field is whatever the caller
 * last set, with unset ints at 0 and unset strings null.
 */
package com.talvatec.app.javaBean;

public class Address {
    private String address;
    private int cityID;
    private String cityName;
    private int countyID;
    private String countyName;
    private String deliveryMan;
    /**
     * Stored as a bare int, and nothing here limits it to a set of values, so any number passes
     * through unchanged.
     */
    private int deliveryTimeType;
    private String email;
    /**
     * The record's own id is a String while userID and the region IDs are ints, so compare it with
     * equals rather than ==.
     */
    private String id;
    /**
     * Kept as an int rather than a boolean; any value is accepted and returned unchanged, so
     * callers decide how to read each number.
     */
    private int isUsed;
    private String mobilePhone;
    private String postalCode;
    private int provinceID;
    private String provinceName;
    /**
     * tel and mobilePhone are separate fields, and setting one leaves the other untouched.
     */
    private String tel;
    private int userID;
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCountyID(int countyID) {
        this.countyID = countyID;
    }

    public int getCountyID() {
        return countyID;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setDeliveryMan(String deliveryMan) {
        this.deliveryMan = deliveryMan;
    }

    public String getDeliveryMan() {
        return deliveryMan;
    }

    public void setDeliveryTimeType(int deliveryTimeType) {
        this.deliveryTimeType = deliveryTimeType;
    }

    public int getDeliveryTimeType() {
        return deliveryTimeType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }

    public int getProvinceID() {
        return provinceID;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }
}
