/*
 * Copies files and folders from the app's assets into the file system, recursing through folders
 * and stopping at the first failure. An asset path with a non-empty listing is treated as a folder
 * and recreated at the destination. A path with no listed children is copied as a single file
 * through a buffered stream.
 */
package com.talvatec.app.util;

import android.content.res.AssetManager;

import com.talvatec.app.activity.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
	/**
	 * 复制单个文件
	 * @param filename assets中的文件路径
	 * @param des 复制后路径
	 * @return 是否复制成功
	 */
	private Boolean CopyAssetsFile(String filename, String des)
	{
		Boolean isSuccess = true;
		AssetManager assets = AppContext.getInstance().getAssets();
		try
		{
			InputStream in = assets.open(filename);
			OutputStream out = new FileOutputStream(des);
			// The file is streamed in 1 KB chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, including an asset that cannot be opened, makes the copy report
			// false.
			isSuccess = false;
		}
		return isSuccess;
	}
	/**
	 * 复制整个文件夹内容
	 * @param src assets中的文件夹路径
	 * @param des 复制后路径
	 * @return 是否复制成功
	 */
	public Boolean CopyAssetsDir(String src, String des)
	{
		Boolean isSuccess = true;
		String[] files;
		try
		{
			files = AppContext.getInstance().getResources().getAssets().list(src);
		}
		catch (IOException e1)
		{
			return false;
		}
		// An empty listing means src has no children, so it is copied as a file.
		if (files.length == 0)
		{
			isSuccess = CopyAssetsFile(src, des);
			if (!isSuccess)
			{
				return isSuccess;
			}
		}
		else
		{
			File desDir = new File(des);
			if (!desDir.exists())
			{
				// mkdirs also creates any missing parents, so the children below have a folder to
				// be written into.
				desDir.mkdirs();
			}
			for (int i = 0; i < files.length; i++)
			{
				// Each child keeps its name under both roots; for example, src "fonts" with child
				// "a.ttf" copies "fonts/a.ttf" to des + "/a.ttf".
				isSuccess = CopyAssetsDir(src + "/" + files[i], des + "/" + files[i]);
				if (!isSuccess)
				{
					return isSuccess;
				}
			}
		}
		return isSuccess;
	}
}
