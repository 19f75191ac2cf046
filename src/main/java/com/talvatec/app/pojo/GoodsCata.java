package com.talvatec.app.pojo;

/**
 * One goods category, or one entry of the home page list. bd_id 1 marks the photo-print entry.
 */
public class GoodsCata {
	private long id ; //分类id
	private String name ; //分类名
	private String image ; //图片路径(相对网站根)
	private int bd_id ; //1 照片冲印(自由设计)
	private long goodsid ; //商品id
	private String goodsName ; //商品名

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getBd_id() {
		return bd_id;
	}
	public void setBd_id(int bd_id) {
		this.bd_id = bd_id;
	}
	public long getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(long goodsid) {
		this.goodsid = goodsid;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

}
