/*
 * Small string helpers: rounding a Double to a whole-number string, masking part of a phone number
 * or other string, and a null check that also treats the text null and the empty string as null.
 */
package com.melraren.runningfish.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 使用的工具类
 * 
 */
public class Utils {

	/**
	 * Rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3; num must not be null.
	 */
	public static String doubleToString(Double num) {
		BigDecimal big = new BigDecimal(num.doubleValue()).setScale(0, RoundingMode.HALF_UP);
		return big.toString();
	}
	/**
	 * Rounds halves to the even neighbour, so 2.5 gives 2 and 3.5 gives 4.
	 */
	public static String doubleToString2(Double num) {
		BigDecimal big = new BigDecimal(num.doubleValue());
		big = big.setScale(0, RoundingMode.HALF_EVEN);
		return big.toString();
	}
	/**
	 * 把手机号的后4位替换为指定字符串
	 * @param target 手机号
	 * @param replacement 替换后4位的字符串
	 * @return
	 */
	public static String replace(String target ,String replacement) {
		// Only lengths 7 to 11 are masked; the last four characters are swapped whole for
		// replacement, so 13812345678 with **** becomes 1381234****. Other lengths return target
		// unchanged.
		if (target.length()>=7&&target.length()<=11) {
			String newa = target.substring(0,target.length()-4);
			String newb = target.substring(target.length()-4,target.length());
			String newc = newb.replace(newb, replacement);
			target=newa+newc;
		}
		return target;
	}
	/**
	 * 把字符串中的中间4位替换为指定字符串
	 * @param target 原字符串
	 * @param replacement 替换中间4位的字符串
	 * @return 长度不足5时返回replacement
	 */
	public static String replaceInner(String target ,String replacement) {
		if (target.length()>=5) {
			// The four characters centred on length/2 are replaced: abcdefgh becomes ab****gh, and
			// a length-5 string keeps only its last character after replacement.
			String newa = target.substring(0, target.length()/2-2);
			String newb = target.substring(target.length()/2-2,target.length()/2+2);
			String newc = newb.replace(newb, replacement);
			String newd = target.substring(target.length()/2+2,target.length());
			replacement=newa+newc+newd;
		}
		return replacement;
	}
	/**null判断*/
	public static boolean isNull(String str) {
		return str == null || str.equals("null") || str.equals("");
	}
}
