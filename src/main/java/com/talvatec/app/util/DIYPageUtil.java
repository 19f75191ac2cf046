/*
 * Saves a goods-detail JSON object as a text file in a detail folder on external storage and reads
 * such a file back as one string. It also decodes image files at reduced size and does the plane
 * geometry for a rotated photo box. getXY reads a photo's saved location and passes it to
 * getCenterLocation, which finds the box centre and the unrotated corner. getXY then turns that
 * corner about the centre by a given angle. getRotation maps angles from 0 to 360 onto a signed
 * range.
 */
package com.talvatec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talvatec.app.pojo.SimplePhoto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DIYPageUtil {
	
	/**
	 * 保存diy商品详情到sd卡中
	 * @param data 商品的详情JSON
	 * @param goodsid 商品ID
	 */
	public static void writeGoodsDetailToSDCard(JSONObject data, String goodsid) {
		String rootdir = GenericUtil.GOODS_DETAIL_SDCARD_DIR;
		File file = new File(rootdir + "detail");
		if(!file.exists()) {
			file.mkdirs();
		}
		File dfile = new File(rootdir + "detail" + File.separator + goodsid + ".txt");
		Log.i(GenericUtil.LOG_TAG_INFO, dfile.getAbsolutePath());
		if(!dfile.exists()) {
			try {
				dfile.createNewFile();
			} catch (Exception e) {
				Log.i(GenericUtil.LOG_TAG_INFO, e.getMessage());
			}
		}
		try {
			// FileWriter opens without append, so an existing file for this goods id is cut to
			// zero and replaced by the new JSON. Failures are only logged, and the caller gets no
			// signal.
			FileWriter fw = new FileWriter(dfile);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(data.toString());
			// 先关闭缓冲流，保证内容写入文件
			bw.close();
			fw.close();
		} catch (Exception e) {
			Log.i(GenericUtil.LOG_TAG_INFO, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到已经保存在SD卡中的商品详情
	 * 读取失败时返回已读到的内容
	 */
	@SuppressWarnings("resource")
	public static String readGoodsDetailFromSDCard(File file) {
		BufferedReader input = null;
		StringBuffer sb = new StringBuffer();
		try {
			input = new BufferedReader(new FileReader(file));
			String temp = null;
			// readLine drops line endings, so lines are joined with nothing between them; the
			// one-line JSON text that writeGoodsDetailToSDCard writes comes back unchanged, and a
			// missing file yields an empty string.
			while ((temp = input.readLine()) != null) {
				sb.append(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Unlike the other methods this one is not static. With inSampleSize 2, a 2000x1000 file
	 * decodes to a 1000x500 bitmap using a quarter of the memory, and decodeFile returns null when
	 * the path cannot be decoded.
	 */
	public Bitmap readImageFromSDCard(String path) {
		BitmapFactory.Options options=new BitmapFactory.Options();   
		options.inSampleSize = 2;
		
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * @param offsetRotation 相对于默认旋转度数
	 * @throws JSONException
	 */
	public static JSONObject getCenterLocation(double width, double height, double offsetRotation, double localY, double localX) throws JSONException {
		double halfWidth = width / 2d;
		double halfHeight = height / 2d;
		// len is the half diagonal from the corner at (localX, localY) to the centre, and
		// defaultrotation is that diagonal's angle in degrees; for 200x100, len is about 111.8 and
		// the angle about 26.57.
		double len = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
		double defaultrotation = Math.atan(halfHeight / halfWidth) * (180d / Math.PI);
		// 旋转完后图片中心点与旋转起点的相对角度
		double realrotation = 0;
		// Only negative sums are wrapped by 360: offset -30 gives 26.57 - 30 + 360 = 356.57, while
		// offset -10 gives 16.57.
		if (offsetRotation < 0) {
			if (defaultrotation > - offsetRotation) {
				realrotation = defaultrotation + offsetRotation;
			} else {
				realrotation = defaultrotation + offsetRotation + 360d;
			}
		} else {
			realrotation = defaultrotation + offsetRotation;
		}
		
		// 中心点的坐标
		double centerx = 0;
		double centery = 0;
		// Each branch works out to localX + cos(r)·len, localY + sin(r)·len. Only a realrotation
		// in [0, 360) picks a branch. With offset 0 and a 200x100 box, the centre is (localX+100,
		// localY+50).
		if (realrotation >= 0 && realrotation < 90) {
			centerx = localX + Math.cos(realrotation / 180d * Math.PI) * len;
			centery = localY + Math.sin(realrotation / 180d * Math.PI) * len;
		} else if (realrotation >= 90 && realrotation < 180) {
			centerx = localX - Math.cos((180d - realrotation) / 180d * Math.PI) * len;
			centery = localY + Math.sin((180d - realrotation) / 180d * Math.PI) * len;
		} else if (realrotation >= 180 && realrotation < 270) {
			centerx = localX - Math.cos((realrotation - 180) / 180d * Math.PI) * len;
			centery = localY - Math.sin((realrotation - 180) / 180d * Math.PI) * len;
		} else if (realrotation >= 270 && realrotation < 360) {
			centerx = localX + Math.cos((360 - realrotation) / 180d * Math.PI) * len;
			centery = localY - Math.sin((360 - realrotation) / 180d * Math.PI) * len;
		}
		// 坐标逆时针翻offsetRotation度算出相对于原点的坐标
		double realoffsetRotation = - (realrotation - defaultrotation);
		double x = (localX - centerx) * Math.cos(realoffsetRotation / 180d * Math.PI) - (localY - centery) * Math.sin(realoffsetRotation / 180 * Math.PI) + centerx;
		double y = (localX - centerx) * Math.sin(realoffsetRotation / 180d * Math.PI) + (localY - centery) * Math.cos(realoffsetRotation / 180d * Math.PI) + centery;
		JSONObject result = new JSONObject();
		// put throws JSONException for NaN, which zero width and height produce, and the exception
		// passes to the caller.
		result.put("x", x);result.put("y", y);result.put("centerx", centerx);result.put("centery", centery);
		return result;
	}

	/**
	 * Values up to 180 stay as they are and larger values lose 360, so 270 becomes -90 and 360
	 * becomes 0.
	 */
	public static double getRotation(int i) {
		double rotation = 0;
		if(i<=180)
		{
			rotation=i*1.0d;
		}
		else
		{
			rotation=(i-360)*1.0d;
		}
		return rotation;
	}

	/**
	 * Reads width, height, x, y and rotation from the photo's location text and returns only the
	 * turned corner's x and y; a parse error or a missing key yields an empty object.
	 */
	public static JSONObject getXY(SimplePhoto simplephoto, int progress) {
		JSONObject jo = new JSONObject();
		try {
			JSONObject location = new JSONObject(simplephoto.getLocationcopy());
			double width = location.getDouble("width");
			double height = location.getDouble("height");
			double localY = location.getDouble("y");
			double localX = location.getDouble("x");
			double offsetRotation = location.getDouble("rotation");
			// 图片的中心点(以及相对中心点的局部坐标)
			JSONObject result = getCenterLocation(width, height, offsetRotation, localY, localX);
			double x = result.getDouble("x");
			double y = result.getDouble("y");
			double rx0 = result.getDouble("centerx");
			double ry0 = result.getDouble("centery");
			
			Log.i("result", result.toString());
			// 逆时针progress度
			double radians = progress / 180d * Math.PI;
			double cos = Math.cos(radians);
			double sin = Math.sin(radians);
			Log.i("cos", "cos"+cos+"sin"+sin+"====>"+progress);
			// For a 200x100 box at 0,0 with rotation 0 and progress 90, the centre is (100,50), so
			// x2 = 150 and y2 = -50.
			double x2 = (x - rx0) * cos - (y - ry0) * sin + rx0;
			double y2 = (x - rx0) * sin + (y - ry0) * cos + ry0;
			Log.i("cos", x2+"");
			Log.i("sin", y2+"");
			jo.put("x", x2);jo.put("y", y2);
			Log.i("tahg", jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	
}
