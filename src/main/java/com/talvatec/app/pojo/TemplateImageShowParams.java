/*
 * Carries display settings for one template image: its pixel width and height, its file path, its
 * index in the template, offsets Tx and Ty, the page index and the page's RelativeLayout, all
 * through getters and setters.
 */
package com.talvatec.app.pojo;

import android.widget.RelativeLayout;

import java.io.Serializable;

public class TemplateImageShowParams implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6874087184896015053L;
	private int imageHeight;
	private int imageWidth;
	private String imagePath;
	private int templateImage_index;
	private int Tx;
	private int Ty;
	/**
	 * A layout view is not Serializable, so instances can be serialized only while page_root is
	 * null.
	 */
	private RelativeLayout page_root;
	private int pageIndex;

	public void setImagePath(String path) {
		imagePath = path;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImageWidth(int imagewidth) {
		imageWidth = imagewidth;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageHeight(int imageheight) {
		imageHeight = imageheight;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getTemplateImage_index() {
		return templateImage_index;
	}

	public void setTemplateImage_index(int templateImage_index) {
		this.templateImage_index = templateImage_index;
	}

	public int getTx() {
		return Tx;
	}

	public void setTx(int tx) {
		Tx = tx;
	}

	public int getTy() {
		return Ty;
	}

	public void setTy(int ty) {
		Ty = ty;
	}

	public RelativeLayout getPage_root() {
		return page_root;
	}

	public void setPage_root(RelativeLayout page_root) {
		this.page_root = page_root;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
