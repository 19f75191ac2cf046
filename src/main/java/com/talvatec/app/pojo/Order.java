package com.talvatec.app.pojo;

import java.math.BigDecimal;

/**
 * An order with its delivery address and fee. status 0 open, 1 cancelled, else done; pay_status 0
 * unpaid; ship_status 0 in delivery, 2 shipped; user_status 2 received.
 */
public class Order {
	private int status ; //订单状态
	private int pay_status ; //支付状态
	private int ship_status ; //配送状态
	private int user_status ; //用户确认状态
	private String province ;
	private String city ;
	private String county ;
	private String address ;
	private String deliveryName ; //配送方式
	private BigDecimal fee ; //配送费用

	public int getStatus() {
		return status;
	}
	public int getPay_status() {
		return pay_status;
	}
	public int getShip_status() {
		return ship_status;
	}
	public int getUser_status() {
		return user_status;
	}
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
