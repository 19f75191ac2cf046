package com.talvatec.app.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One cart row (diy_cart). The cart list goes to the server as JSON built from these getters, so
 * their names are the keys the server reads: id, dgid, detail, num, goodsname, goodsimage, price,
 * type, portrait, name, makenumber, ggname.
 */
public class Cart implements Serializable {
	private String id ; //购物车记录id
	private long dgid ; //商品id
	private String detail ; //作品详细(JSON)
	private int num ; //数量
	private String goodsname ; //商品名
	private String goodsimage ; //商品图片
	private BigDecimal price ; //价格
	private int type ; //类型, 1 照片冲印
	private boolean portrait ; //能否竖着放
	private String name ; //作品名
	private String makenumber ; //订单号(billid)
	private String ggname ; //规格名

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getDgid() {
		return dgid;
	}
	public void setDgid(long dgid) {
		this.dgid = dgid;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getGoodsimage() {
		return goodsimage;
	}
	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isPortrait() {
		return portrait;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMakenumber() {
		return makenumber;
	}
	public void setMakenumber(String makenumber) {
		this.makenumber = makenumber;
	}
	public String getGgname() {
		return ggname;
	}
	public void setGgname(String ggname) {
		this.ggname = ggname;
	}

}
