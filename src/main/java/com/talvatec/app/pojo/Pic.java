/*
 * Pairs a picture's remote and local storage paths with its numeric id, through plain getters and
 * setters.
 */
package com.talvatec.app.pojo;

public class Pic {
	/**
	 * Either path may stay null until set; nothing here checks that both paths refer to the same
	 * image.
	 */
	private String remortpicPath ; // '图片信息存储的服务器路径'
	private String localpicPath ; // '图片在本地存储的路径',
	private long id ; //是pic在用户相册中的id

	public String getRemortpicPath() {
		return remortpicPath;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setRemortpicPath(String remortpicPath) {
		this.remortpicPath = remortpicPath;
	}
	public String getLocalpicPath() {
		return localpicPath;
	}
	public void setLocalpicPath(String localpicPath) {
		this.localpicPath = localpicPath;
	}
	
}
