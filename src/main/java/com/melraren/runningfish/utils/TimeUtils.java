/*
 * Formats and parses dates for display, mostly in Chinese: relative times such as minutes or days
 * ago, month/day labels, weekday names and lists of preceding days. Parsing goes through
 * convertStr2Date, which getWeek, getStringDateShort and getPre7day call with the yyyy-MM-dd
 * pattern, so their string inputs must begin in that form. Each method builds its own
 * SimpleDateFormat or Calendar, so no formatter state is shared between calls, and each works in
 * the default time zone and locale.
 */
package com.melraren.runningfish.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimeUtils {

	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String DATE_FORMATY = "yyyy/MM/dd";
	public static final String ORA_DATES_FORMAT = "yyyy-MM-dd";
	public static final String ORA_DATE_FORMAT = "yyyyMMdd";
	public static final String ORA_DATE_FORMAT_SIMPLE = "yyMMdd";
	public static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmssSSS";
	public static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm";
	public static final String DATE_TIME_C_FORMAT = "yyyy年MM月dd HH时mm分";
	public static final String ORA_DATE_TIMES_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String ORA_DATE_SIMPLE_TIMES_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String ORA_DATE_SIMPLE2_TIMES_FORMAT = "MM-dd HH:mm";
	public static final String ORA_DATE_TIME_FORMAT = "yyyyMMddHHmm";
	/**
	 * Takes a millisecond timestamp and compares whole seconds with now. Within the current
	 * calendar year the gap picks the label: over 7 days gives the full month, day and time,
	 * otherwise days, hours or minutes rounded down, e.g. a 90000 s gap gives 1 day ago and 3600 s
	 * gives 60 minutes ago, since each bound is strict. A gap of 60 s or less, including any
	 * future timestamp with its negative gap, gives just now.
	 */
	public static String converTime(long timestamp) {
		long currentSeconds = System.currentTimeMillis() / 1000;
		long timeGap = currentSeconds - timestamp / 1000;// 与现在时间相差秒数
		String timeStr = null;
		Date nowDate = new Date(System.currentTimeMillis());
		Date myDate = new Date(timestamp);
		// getYear counts from 1900, so only equality matters here; the other branch adds 1900 back
		// for display.
		if (nowDate.getYear() == myDate.getYear()) {
			// 今年内
			if (timeGap > 7 * 24 * 60 * 60) {// 一周以上
				timeStr = getStandardTime(timestamp);
			} else if (timeGap > 24 * 60 * 60) {// 1天-7天
				timeStr = timeGap / (24 * 60 * 60) + "天前";
			} else if (timeGap > 60 * 60) {// 1小时-24小时
				timeStr = timeGap / 3600 + "小时前";
			} else if (timeGap > 60) {// 1分钟-59分钟
				timeStr = timeGap / 60 + "分钟前";
			} else {// 1秒钟-59秒钟
				timeStr = "刚刚";
			}
		} else {
			// 非今年，带上年份
			timeStr = (myDate.getYear() + 1900) + "年" + getStandardTime(timestamp);
		}
		return timeStr;
	}
	
	public static String getStandardTime(long timestamp) {
		// Month, day, hour and minute in 24-hour form, with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		Date date = new Date(timestamp);
		sdf.format(date);
		return sdf.format(date);
	}

	/**
	 * 得到星期几
	 * String strDate = "2015-04-15";
	 * @param strDate(yyyy-MM-dd)
	 * @return
	 */
	public static String getWeek(String strDate) {
		Calendar lsatTime = Calendar.getInstance();
		lsatTime.setTime(convertStr2Date(strDate, ORA_DATES_FORMAT));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the chain maps to Chinese
		// weekday names; a parse failure reaches the caller as a RuntimeException.
		String week = String.valueOf(lsatTime.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(week)) week = "星期日";
		else if ("2".equals(week)) week = "星期一";
		else if ("3".equals(week)) week = "星期二";
		else if ("4".equals(week)) week = "星期三";
		else if ("5".equals(week)) week = "星期四";
		else if ("6".equals(week)) week = "星期五";
		else if ("7".equals(week)) week = "星期六";
		return week;
	}
	/**
	 * 根据日期返回国内日期格式
	 * @param strDate(yyyy-MM-dd HH:mm:ss)
	 * @return
	 */
	public static String getStringDateShort(String strDate) {
		// Parsing reads only the leading yyyy-MM-dd part and ignores trailing time text, so a full
		// date-time string is accepted.
		Date currentTime = convertStr2Date(strDate, ORA_DATES_FORMAT);
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd");
		return formatter.format(currentTime);
	}
	
	/**
	 * 根据现在的日期,返回此日期前7天的日期 <br/>
	 * @param strDate(yyyy-MM-dd HH:mm:ss)<br/>
	 * @param partten ORA_DATES_FORMAT<br/>
	 * @return list<br/>
	 */
	public static List<String> getPre7day(String strDate, String partten) {
		Calendar lsatTime = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(partten);
		lsatTime.setTime(convertStr2Date(strDate, ORA_DATES_FORMAT));
		List<String> dataList = new ArrayList<String>();
		// Steps back one day before each format, so the seven entries are the days before strDate,
		// not including it: 2015-04-15 yields 04-08 through 04-14.
		for (int i = -7; i < 0; i++) {
			lsatTime.add(Calendar.DAY_OF_MONTH, -1);
			dataList.add(sdf.format(lsatTime.getTime()));
		}
		//顺序用日期来排序
		Collections.sort(dataList);
		return dataList;
	}
	
	/**
	 * 日期时间型字符串转成日期
	 * @param dateStr 日期时间格式字符串
	 * @param partten 日期时间格式
	 * @return 日期时间
	 */
	public static Date convertStr2Date(String dateStr, String partten) {
		// A failure prints the stack trace and rethrows unchecked, so callers need no try block,
		// but an unparseable string ends the calling method.
		SimpleDateFormat format = new SimpleDateFormat(partten);
		try {
			return format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException("日期转换异常");
		}
	}
	/**
	 * 	根据参数返回时间格式
	 * @param date
	 * @param partten
	 * @return
	 */
	public static String toString(Date date, String partten) {
		// A null date formats as an empty string instead of throwing.
		if (date == null) {
			return "";
		}
		SimpleDateFormat df = new SimpleDateFormat(partten);
		return df.format(date);
	}

	/**
	 * 把秒级时间戳字符串转为yyyy-MM-dd格式
	 * @param time
	 * @return
	 */
	public static String getStrTime(String time){   
		String re_StrTime = "";
		if(time.equals("")){
			re_StrTime = "";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
			// time holds epoch seconds, so it is scaled by 1000 to milliseconds; a non-numeric
			// string makes Long.valueOf throw NumberFormatException, and time must not be null.
			long loc_time = Long.valueOf(time);   
			re_StrTime = sdf.format(new Date(loc_time*1000L));   
		}
		   
		return re_StrTime;   
	}
	/**
	 * 获取标准时间格式
	 * @param timestamp
	 * @return
	 */
	public static String ctoTime(long timestamp) {
		long currentSeconds = System.currentTimeMillis() / 1000;
		long timeGap = currentSeconds - timestamp / 1000;// 与现在时间相差秒数
		String timeStr = null;
		Date nowDate = new Date(System.currentTimeMillis());
		Date myDate = new Date(timestamp);
		timeStr = (myDate.getYear() + 1900) + "年" + getStandardTimeNew(timestamp);
		return timeStr;
	}
	/**
	 * 获取标准时间格式(月、日)
	 * @param timestamp
	 * @return
	 */
	public static String getStandardTimeNew(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Date date = new Date(timestamp);
		sdf.format(date);
		return sdf.format(date);
	}
	/**
	 * 获取标准时间格式(年、月、日、时、分、秒)
	 * @param timestamp
	 * @return
	 */
	public static String getStandardTimeNew1(long timestamp) {
		// Full date and time to the second, e.g. 2012-10-03 23:41:31.
		SimpleDateFormat sdf = new SimpleDateFormat(ORA_DATE_SIMPLE_TIMES_FORMAT);
		Date date = new Date(timestamp);
		sdf.format(date); //2012-10-03 23:41:31
		return sdf.format(date);
	}
	 /**
     * 获取当前系统的日期
     * @param pattern 对应的String类型的日期格式
     * @return 当前系统日期
     */
    public static String getCurrentTime(String pattern) {
    	String newTime = "";
        SimpleDateFormat date = new SimpleDateFormat(pattern);
        Date date1 = new Date();
        newTime = date.format(date1);
        return newTime;
    }

}
