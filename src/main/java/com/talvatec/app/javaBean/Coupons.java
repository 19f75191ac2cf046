/*
 * Describes one coupon: its name, code prefix, an mcid number, a promotion description, begin and
 * end time objects, and an int state. It implements Serializable with a fixed serialVersionUID of
 * 1, so saved instances stay readable after edits to the class as long as the field types remain
 * compatible.
 */
package com.talvatec.app.javaBean;

import java.io.Serializable;

public class Coupons implements Serializable{
    private static final long serialVersionUID = 1L;

    private String cpnsname;
    private String cpnsprefix;
    private int mcid;
    private String pmtdescription;
    /**
     * Java serialization also writes these two nested objects, so a non-null Pmttimebegin or
     * Pmttimeend that is not Serializable makes writeObject throw NotSerializableException.
     */
    private Pmttimebegin pmttimebegin;
    private Pmttimeend pmttimeend;
    private int state;
    public void setCpnsname(String cpnsname) {
        this.cpnsname = cpnsname;
    }

    public String getCpnsname() {
        return cpnsname;
    }

    public void setCpnsprefix(String cpnsprefix) {
        this.cpnsprefix = cpnsprefix;
    }

    public String getCpnsprefix() {
        return cpnsprefix;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setMcid(int mcid) {
        this.mcid = mcid;
    }

    public int getMcid() {
        return mcid;
    }

    public void setPmtdescription(String pmtdescription) {
        this.pmtdescription = pmtdescription;
    }

    public String getPmtdescription() {
        return pmtdescription;
    }

    public void setPmttimebegin(Pmttimebegin pmttimebegin) {
        this.pmttimebegin = pmttimebegin;
    }

    public Pmttimebegin getPmttimebegin() {
        return pmttimebegin;
    }

    public void setPmttimeend(Pmttimeend pmttimeend) {
        this.pmttimeend = pmttimeend;
    }

    public Pmttimeend getPmttimeend() {
        return pmttimeend;
    }
}
