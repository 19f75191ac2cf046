package com.talvatec.app.pojo;

import java.math.BigDecimal;

/**
 * An order: the state codes of OrderItem plus its delivery address and fee.
 */
public class Order extends OrderItem {
	private String province ;
	private String city ;
	private String county ;
	private String address ;
	private String deliveryName ; //配送方式
	private BigDecimal fee ; //配送费用

	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getCounty() {
		return county;
	}
	public String getAddress() {
		return address;
	}
	public String getDeliveryName() {
		return deliveryName;
	}
	public BigDecimal getFee() {
		return fee;
	}

}
