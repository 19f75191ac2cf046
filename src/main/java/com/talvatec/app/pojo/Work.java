/*
 * A plain bean for one saved work; values go in through setters and come out through getters, and
 * any field never set keeps Java's default of null, 0 or false.
 */
package com.talvatec.app.pojo;

import java.math.BigDecimal;

/**
 * One saved work (diy_work). maketime is the save time in milliseconds.
 */
public class Work {
	private long id ;
	private long dgid ; //商品id
	private String name ; //作品名
	private String goodsname ; //商品名
	private String ggname ; //规格名
	private String image ; //作品图片
	private BigDecimal price ;
	/**
	 * Whether the design may be placed upright; false until set.
	 */
	private boolean portrait ; //能否竖着放
	/**
	 * Milliseconds, so the value compares directly with System.currentTimeMillis() or can be
	 * passed to java.util.Date.
	 */
	private long maketime ; //保存时间
	/**
	 * The order number is kept as text, not as a number.
	 */
	private String makenumber ; //订单号(billid)
	/**
	 * Same code as Cart.type: 1 is a photo print, the value GoodsCata.bd_id and
	 * OrderDetails.ordertype also use for that case.
	 */
	private int type ; //1 照片冲印

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getDgid() {
		return dgid;
	}
	public void setDgid(long dgid) {
		this.dgid = dgid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public void setGgname(String ggname) {
		this.ggname = ggname;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public boolean isPortrait() {
		return portrait;
	}
	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}
	public long getMaketime() {
		return maketime;
	}
	public void setMaketime(long maketime) {
		this.maketime = maketime;
	}
	public String getMakenumber() {
		return makenumber;
	}
	public void setMakenumber(String makenumber) {
		this.makenumber = makenumber;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

}
