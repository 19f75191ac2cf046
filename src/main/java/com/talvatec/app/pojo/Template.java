/*
 * Serializable description of a product template: goods name, spec list, type, ids, a portrait
 * flag, detail text, needed picture count, image, name, price and sales. toString prints most of
 * these, but not ggname or makenumber.
 */
package com.talvatec.app.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Template implements Serializable {

	/**
	 * spec is printed through List's own toString, which calls each Specification's toString.
	 */
	@Override
	public String toString() {
		return "Template [goodsname=" + goodsname + ", image=" + image + ", dgid=" + dgid
				+ ", name=" + name + ", price=" + price + ", sales=" + sales + ", needspic="
				+ needspic + ", detail=" + detail + ", portrait=" + portrait + ", Templateid="
				+ Templateid + ", type=" + type + ", spec=" + spec + "]";
	}

	/**
	 * Starts as a single space rather than null, so a read before any set still returns a non-null
	 * string.
	 */
	private String ggname = " ";
	public String getGgname() {
		return ggname;
	}

	public void setGgname(String ggname) {
		this.ggname = ggname;
	}

	private String makenumber ; //商品编号
	public String getMakenumber() {
		return makenumber;
	}

	public void setMakenumber(String makenumber) {
		this.makenumber = makenumber;
	}

	private String goodsname ;//模板商品名
	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	
	/**
	 * The setter keeps the passed list itself and the getter returns it, so changes made through
	 * either reference show here.
	 */
	private List<Specification> spec ; //模板规格
	public List<Specification> getSpec() {
		return spec;
	}

	public void setSpec(List<Specification> spec) {
		this.spec = spec;
	}
	private int type ; //模板类型
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The field is capitalized, so the setter assigns it without this.
	 */
	private long Templateid; //templateid
	public long getTemplateid() {
		return Templateid;
	}

	public void setTemplateid(long templateid) {
		Templateid = templateid;
	}

	private boolean portrait; //能否竖着放
	public boolean isPortrait() {
		return portrait;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	private String detail ; //商品详细/说明
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * The setter's parameter is needpic but it writes needspic.
	 */
	private int needspic ; // '所需图片数(多图时计算价格排序用)',
	public int getNeedspic() {
		return needspic;
	}

	public void setNeedspic(int needpic) {
		this.needspic = needpic;
	}

	private String image;
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getDgid() {
		return dgid;
	}

	public void setDgid(long dgid) {
		this.dgid = dgid;
	}

	private long dgid;
	private String name;
	/**
	 * Price is a BigDecimal, so decimal amounts keep their exact scale without binary rounding.
	 */
	private BigDecimal price;
	private int sales;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

}
