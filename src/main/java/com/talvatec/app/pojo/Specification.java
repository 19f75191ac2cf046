package com.talvatec.app.pojo;

import java.io.Serializable;

/**
 * One specification of a template (JSON keys name and page): page is the number of pages the
 * design keeps.
 */
public class Specification implements Serializable {
	private String name ; //规格名
	private int page ; //页数

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}

}
