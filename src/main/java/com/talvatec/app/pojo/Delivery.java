/*
 * Plain holder for one delivery option, with an int id, a costPrice kept as a String, a detail
 * text and a name; getName and getDt_name both return the same field.
 */
package com.talvatec.app.pojo;

public class Delivery {
    private int id;
    /**
     * The price is stored as text, so any arithmetic on it needs parsing first.
     */
    private String costPrice;
    private String detail;
    private String dt_name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setDt_name(String dt_name) {
        this.dt_name = dt_name;
    }

    public String getDt_name() {
        return dt_name;
    }

    /**
     * The delivery option's name as shown to the user, i.e. dt_name.
     */
    public String getName() {
        return dt_name;
    }
}
