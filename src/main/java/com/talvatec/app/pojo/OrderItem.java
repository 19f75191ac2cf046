package com.talvatec.app.pojo;

/**
 * One order in an order list, with its state codes: status 0 open, 1 cancelled, else done;
 * pay_status 0 unpaid; ship_status 0 in delivery, 2 shipped; user_status 2 received.
 */
public class OrderItem {
	private int status ; //订单状态
	private int pay_status ; //支付状态
	private int ship_status ; //配送状态
	private int user_status ; //用户确认状态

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

}
