package com.talvatec.app.pojo;

/**
 * One row of p_region. parent 0 marks a province.
 */
public class Region {
	private int id ;
	private String name ;
	private int parent ; //上级地区id

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParent(int parent) {
		this.parent = parent;
	}

}
