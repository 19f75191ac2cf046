package com.talvatec.app.print;

import java.io.Serializable;

/**
 * One photo of a print order: its local path, the number of copies and, once uploaded, the
 * server's image id. Written to the cart detail as JSON under "sel" with these property names.
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private int num;
	private String imgId;

	public ImageInfo() {
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
}
