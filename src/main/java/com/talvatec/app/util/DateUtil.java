package com.talvatec.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static String[] getDateAndTime(Date date) throws Exception{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date).split(" ");
	}
	
	public static String getDate(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] tmp = sf.format(date).split(" ");
		return tmp[0];
	}
	
	public static String getDateYYMMDD(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
		return sf.format(date);
	}
	
	public static String getDateYYYYMMDD(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(date);
	}
	
	public static String getDate_forQQ(){
		SimpleDateFormat sf = new SimpleDateFormat("yyMMddHHmmss");
		return sf.format(new Date());
	}

	/**
	 * 获取指定日期加上若干年、月、天后的日期
	 * @return
	 */
	static public String getChangeDateString(Date date, int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		rightNow.add(Calendar.YEAR, year);//日期加year年
		rightNow.add(Calendar.MONTH, month);//日期加month个月
		rightNow.add(Calendar.DAY_OF_YEAR, day);//日期加day天	
	    return sdf.format(rightNow.getTime());
	}
	 
	/**
	 * 获取指定时间的输入的 小时,分钟  原型时间的格式  比如 2012-10-20 00.00.00 + 4 小时 
	 * @return String
	 */
	static public String getChangeMinuteString(Date date,int hours,int minutes) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		
		rightNow.add(Calendar.HOUR, hours);//日期更改 小时
		rightNow.add(Calendar.MINUTE, minutes);//日期更改 分钟	
	    return sdf.format(rightNow.getTime());
	}
	 
	/**
	 * 获取指定时间的输入的 小时,分钟,秒  原型时间的格式  比如 2012-10-20 00.00.00 + 4 小时 
	 * @param date
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @return
	 */
	static public String getChangeToString_(Date date,int hours,int minutes,int seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		
		rightNow.add(Calendar.HOUR, hours);//日期更改 小时
		rightNow.add(Calendar.MINUTE, minutes);//日期更改 分钟	
		rightNow.add(Calendar.SECOND, seconds);//日期更改 秒
	    return sdf.format(rightNow.getTime());
	}
	 
	/**
	 * 获取指定时间后 hours 小时 minutes 分钟 seconds 秒,返回值为 Date
	 * @param date
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @return
	 */
	static public Date getChangeDate(Date date,int hours,int minutes,int seconds) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		rightNow.add(Calendar.HOUR, hours);//日期更改 小时
		rightNow.add(Calendar.MINUTE, minutes);//日期更改 分钟	
		rightNow.add(Calendar.SECOND, seconds);//日期更改 秒
		return rightNow.getTime();
	}
	 
	/**
	 * 获取指定时间的几个月又几天后
	 * @param date Date
	 * @return Date
	 * @throws Exception
	 */
	static public Date getChangeDate(Date date,int month,int day) throws Exception {

		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		rightNow.add(Calendar.MONTH, month);//日期加month个月
		rightNow.add(Calendar.DAY_OF_YEAR, day);//日期加day天
		return rightNow.getTime();
	}
	 

	/**
	 * 获取输入的字符串日期 "2012-09-09" 转化为 format = "yyyy-MM-dd" 返回日期
	 * @param s
	 * @return 解析失败时返回null
	 */
	public static Date parseDateString(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date r = null ; 
		try {  
			r = sdf.parse(s);  
        }catch(ParseException e){  
            e.printStackTrace();  
        }
        return r ;  
	}
	 
	/**
	 * Java中将java.util.Date格式转换为java.sql.Date格式 
	 * @param d java.util.Date
	 * @return java.sql.Date
	 */ 
	public static java.sql.Date convertToSqlDate(Date d) {
		return new java.sql.Date(d.getTime());
	}
}
