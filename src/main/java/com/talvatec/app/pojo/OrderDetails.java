package com.talvatec.app.pojo;

import java.math.BigDecimal;

/**
 * One line of an order. ordertype 1 is a photo print.
 */
public class OrderDetails {
	private String goodsname ; //商品名
	private String previewimage ; //预览图
	private BigDecimal realprice ; //实付价格
	private int ordertype ; //1 照片冲印
	private int ordernum ; //数量

	public String getGoodsname() {
		return goodsname;
	}
	public String getPreviewimage() {
		return previewimage;
	}
	public BigDecimal getRealprice() {
		return realprice;
	}
	public int getOrdertype() {
		return ordertype;
	}
	public int getOrdernum() {
		return ordernum;
	}

}
