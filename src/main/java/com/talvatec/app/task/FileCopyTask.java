/*
 * Copies files on a background thread, one source and destination pair per argument, and returns
 * true only if every copy finishes without throwing.
 */
package com.talvatec.app.task;

import android.os.AsyncTask;

import com.talvatec.app.util.FileUtils;

public class FileCopyTask extends AsyncTask<String[], Integer, Boolean> {

	/**
	 * 最后的参数String[]是 源文件路径和目标路径：String[0]:src，String[1]:des
	 */
	@Override
	protected Boolean doInBackground(String[]... params) {
		for(String[] pair:params){
			try {
				FileUtils.copyFile(pair[0], pair[1], false);
			} catch (Exception e) {
				// The first failing pair ends the task; pairs already copied stay copied and later
				// pairs are not tried.
				return false;
			}
		}
		return true;
	}

}
