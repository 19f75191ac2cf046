/*
 * Turns the status codes of orders and order items into display labels, an action label and a
 * numeric pay type. It also formats an order's address, its delivery line and a recharge bill id.
 * All members are static, and the class cannot be instantiated.
 */
package com.talvatec.app.util;

import com.talvatec.app.pojo.Order;
import com.talvatec.app.pojo.OrderItem;
import com.talvatec.app.pojo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderUtil {
	public static final String CHARGE_BILL_FLAG="SJKY";
	public static final String BILL_DIVIDER="-";
	private OrderUtil(){
		// Throwing here blocks instantiation even through reflection.
		throw new UnsupportedOperationException();
		
	}
    /**
     * For an open order (status 0) the checks run in order: unpaid, then ship status 0, then ship
     * status 2, then user status 2. For example, status 0, pay 1, ship 1, user 2 gives the
     * received label, while the same order with user 1 gives null. Status 1 means cancelled, and
     * any other status counts as completed.
     */
    public static String getState(Order order){
    	if(order==null)return null;
    	String state=null;
    	if(order.getStatus()==0){
    		if(order.getPay_status()==0){
    			state="未支付";
    		}else if(order.getShip_status()==0){
    			state="配送中";
    		}else if(order.getShip_status()==2){
    			state="已发货";
    		}else if(order.getUser_status()==2){
    			state="已收货";
    		}
    	}else if(order.getStatus()==1){
    		state="已取消";
    	}else{
    		state="已完成";
    	}
    	return state;
    }
    
    public static String getOperate(Order order){
    	String op=null;
    	// Only an open, unpaid order gets the pay action; every other order, or a null one, gets
    	// null.
    	if(order!=null&&order.getStatus()==0&&order.getPay_status()==0){
    		op="支付订单";
    	}
    	return op;
    }
    /**
     * Applies the same rules as the Order overload, field for field.
     */
    public static String getState(OrderItem order){
    	if(order==null)return null;
    	String state=null;
    	if(order.getStatus()==0){
    		if(order.getPay_status()==0){
    			state="未支付";
    		}else if(order.getShip_status()==0){
    			state="配送中";
    		}else if(order.getShip_status()==2){
    			state="已发货";
    		}else if(order.getUser_status()==2){
    			state="已收货";
    		}
    	}else if(order.getStatus()==1){
    		state="已取消";
    	}else{
    		state="已完成";
    	}
    	return state;
    }
    
    public static String getOperate(OrderItem order){
    	String op=null;
    	if(order!=null&&order.getStatus()==0&&order.getPay_status()==0){
    		op="支付订单";
    	}
    	return op;
    }
    
    public static String getAddress(Order order){
    	StringBuffer sb=new StringBuffer();
    	// The parts are joined with no separator, and a null part is appended as the text null.
    	sb.append(order.getProvince()).append(order.getCity()).append(order.getCounty()).append(order.getAddress());
    	return sb.toString();
    }
    
    public static String getDeliveryInfo(Order order){
    	StringBuffer sb=new StringBuffer();
    	sb.append(order.getDeliveryName()).append("    ").append("￥").append(GenericUtil.formatBigDecimal(order.getFee()))
    	.append("元");
    	return sb.toString();
    }
    
    //SJKY-UserName-时间戳
    public static String createRechargeOrderBillId(UserInfo info){
    	StringBuffer sb=new StringBuffer();
    	sb.append(CHARGE_BILL_FLAG).append(BILL_DIVIDER).append(info.getUserName()).append(BILL_DIVIDER)
    	.append(dateString());
    	return sb.toString();
    }
    
    private static String dateString(){
    	// A new formatter is made on each call because SimpleDateFormat instances are not
    	// thread-safe to share.
    	return new SimpleDateFormat("yy-MM-dd-HHmmss").format(new Date());
    }
    
    /**
     * 计算订单的支付状态:
     * 1, 未支付
     * 2, 已支付
     * 3, 已完成
     * 4, 已取消
     * 其他情况返回0
     */
   
    public static int getOrderPayType(OrderItem orderItem) {
		// Unlike getState, only status 2 maps to completed (3). For example, status 5 gives 0, and
		// so does status 0 with pay status 2.
		int payType = 0;
		if (orderItem == null) {
			return payType;
		}
		if (orderItem.getStatus() == 0) {
			if (orderItem.getPay_status() == 0) {
				payType = 1;
			} else if (orderItem.getPay_status() == 1) {
				payType = 2;
			}
		} else if (orderItem.getStatus() == 1) {
			payType = 4;
		} else if (orderItem.getStatus() == 2) {
			payType = 3;
		}
		return payType;
	}
}
