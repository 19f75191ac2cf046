/*
 * Member coupon record mapped to and from JSON by fastjson. Each field's @JSONField name fixes its
 * JSON key, so start and end are filled from pmttimebegin and pmttimeend. The fields hold coupon
 * name, prefix, a numeric state, the id, a promotion description and the validity times, with
 * plain getters and setters.
 */
package com.talvatec.app.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MemberCoupons implements Serializable {
	@JSONField(name = "cpnsname")
	private String cpnsname;//" : "满减优惠券"
    @JSONField(name = "cpnsprefix")
    private String cpnsprefix;//" : "VMJFDJOD"

    @JSONField(name = "state")
    private int state;//"正常"
    @JSONField(name = "mcid")
    private long mcid;//" : 1
    
    
    @JSONField(name = "pmtdescription")
    private String pmtdescription;
    /**
     * The annotation, not the Java field name, sets the JSON key; renaming start or end keeps the
     * mapping, but editing the annotation changes it.
     */
    @JSONField(name = "pmttimebegin")
    private String start;
    @JSONField(name = "pmttimeend")
    private String end;
    
    
	public String getCpnsname() {
		return cpnsname;
	}
	public void setCpnsname(String cpnsname) {
		this.cpnsname = cpnsname;
	}
	public String getCpnsprefix() {
		return cpnsprefix;
	}
	public void setCpnsprefix(String cpnsprefix) {
		this.cpnsprefix = cpnsprefix;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getMcid() {
		return mcid;
	}
	public void setMcid(long mcid) {
		this.mcid = mcid;
	}
	public String getPmtdescription() {
		return pmtdescription;
	}
	public void setPmtdescription(String pmtdescription) {
		this.pmtdescription = pmtdescription;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
    
    
}
