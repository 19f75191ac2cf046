/*
 * Plain data holder for one goods item: a numeric id, a name, a display image path, price and
 * sales kept as text, and desPath, each with a getter and setter.
 */
package com.talvatec.app.pojo;

public class Goods  {
	private long dgid ; //商品id'
	private String goodsname ; //商品名
	private String viewimage ; //商品显示图片路径
	/**
	 * Price and sales are strings, so sorting or arithmetic on them needs parsing first.
	 */
	private String price ; //商品售价
	private String sales ; // '商品销量',
	private String desPath ; //商品标题  
	
	public String getDesPath() {
		return desPath;
	}
	public void setDesPath(String desPath) {
		this.desPath = desPath;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSales() {
		return sales;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getViewimage() {
		return viewimage;
	}
	public void setViewimage(String viewimage) {
		this.viewimage = viewimage;
	}

	public long getDgid() {
		return dgid;
	}
	public void setDgid(long dgid) {
		this.dgid = dgid;
	}

}
