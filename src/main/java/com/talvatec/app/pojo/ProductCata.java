/*
 * A mutable bean with no logic; each of its four private fields is read and written through its
 * own getter and setter, and a field never set stays 0 or null.
 */
package com.talvatec.app.pojo;

/**
 * One product category of taobao_product_list.do: id, name, introduction and image.
 */
public class ProductCata {
	private long id ;
	private String name ;
	private String introduction ; //简介
	private String image ; //图片路径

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
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

}
