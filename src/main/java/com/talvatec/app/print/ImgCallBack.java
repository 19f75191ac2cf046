package com.talvatec.app.print;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives a bitmap decoded in the background for the given ImageView.
 */
public interface ImgCallBack {
	void resultImgCall(ImageView imageView, Bitmap bitmap);
}
