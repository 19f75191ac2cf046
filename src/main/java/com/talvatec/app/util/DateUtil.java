package com.talvatec.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static String[] getDateAndTime(Date date) throws Exception{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] tmp = sf.format(date).split(" ");
		return tmp;
	}
	
	public static String getDate(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] tmp = sf.format(date).split(" ");
		return tmp[0];
	}
	
	public static String getDateYYMMDD(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
		String tmp = sf.format(date);
		return tmp;
	}
	
	public static String getDateYYYYMMDD(Date date){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String tmp = sf.format(date);
		return tmp;
	}
	
	public static String getDate_forQQ(){
		SimpleDateFormat sf = new SimpleDateFormat("yyMMddHHmmss");
		String tmp = sf.format(new Date());
		return tmp;
	}

	/**
	 * 获取指定日期加上若干年、月、天后的日期
	 * @return
	 */
	static public String getChangeDateString(Date date, int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String reStr = null;
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		rightNow.add(Calendar.YEAR, year);//日期加year年
		rightNow.add(Calendar.MONTH, month);//日期加month个月
		rightNow.add(Calendar.DAY_OF_YEAR, day);//日期加day天	
		Date dt1 = rightNow.getTime();
	    reStr = sdf.format(dt1);
	    return reStr;
	}
	 
	/**
	 * 获取指定时间的输入的 小时,分钟  原型时间的格式  比如 2012-10-20 00.00.00 + 4 小时 
	 * @return String
	 */
	static public String getChangeMinuteString(Date date,int HOUR,int MINUTE) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String reStr = null;
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		
		rightNow.add(Calendar.HOUR, HOUR);//日期更改 小时
		rightNow.add(Calendar.MINUTE, MINUTE);//日期更改 分钟	
		Date dt1 = rightNow.getTime();
	    reStr = sdf.format(dt1);
	    return reStr;
	}
	 
	/**
	 * 获取指定时间的输入的 小时,分钟,秒  原型时间的格式  比如 2012-10-20 00.00.00 + 4 小时 
	 * @param date
	 * @param HOUR
	 * @param MINUTE
	 * @param SECOND
	 * @return
	 */
	static public String getChangeToString_(Date date,int HOUR,int MINUTE,int SECOND) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		
		rightNow.add(Calendar.HOUR, HOUR);//日期更改 小时
		rightNow.add(Calendar.MINUTE, MINUTE);//日期更改 分钟	
		rightNow.add(Calendar.SECOND, SECOND);//日期更改 秒
		Date dt1 = rightNow.getTime();
	    return sdf.format(dt1);
	}
	 
	/**
	 * 获取指定时间后 HOUR 小时 MINUTE 分钟 SECOND 秒,返回值为 Date
	 * @param date
	 * @param HOUR
	 * @param MINUTE
	 * @param SECOND
	 * @return
	 */
	static public Date getChangeDate(Date date,int HOUR,int MINUTE,int SECOND) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		rightNow.add(Calendar.HOUR, HOUR);//日期更改 小时
		rightNow.add(Calendar.MINUTE, MINUTE);//日期更改 分钟	
		rightNow.add(Calendar.SECOND, SECOND);//日期更改 秒
		Date dt1 = rightNow.getTime();
		return  dt1;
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
		Date dt1 = rightNow.getTime();
		return  dt1;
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
