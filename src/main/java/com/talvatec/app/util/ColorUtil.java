/*
 * Converts a 24-bit RGB int into a fully opaque Android color.
 */
package com.talvatec.app.util;

import android.graphics.Color;

public class ColorUtil {
	/**
	 * 将后台传过来的int颜色值（比如1f5e4e）转换为不透明的颜色
	 * @param color 后台传过来的颜色值
	 * @return 颜色值
	 */
	public static int toOpaqueColor( int color){
		    	
	        // Bits above the low 24 are dropped and alpha is set to full, so 0x7f1f5e4e also
	        // becomes 0xff1f5e4e.
	        int red = ( color & 0xff0000) >> 16;  
	        int green = ( color & 0x00ff00) >> 8;  
	        int blue = ( color & 0x0000ff);  
	        return Color.rgb(red, green, blue);
	 }
}
