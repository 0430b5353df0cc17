/*
 * Formats doubles as strings with zero to three decimal places, and rounds floats to one or two
 * places. When LanguageUIUtil reports isArOrIw, the string formatters use BigDecimal half-up
 * rounding and toPlainString. Otherwise they use DecimalFormat with the default locale's symbols
 * but a forced '.' separator. getNUm separately pulls numeric pieces out of free text.
 */
package com.norlafen.code.util;

import com.norlafen.code.MyAplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class DecimalFormatUtils {

	/**
	 * param picks the number of decimal places; any value other than 0 to 3 returns an empty
	 * string.
	 */
	public static String getDecimalNumber(double dou, int param) {
		String rote = "";
		switch (param) {
			case 0:
				rote = getZero(dou);
				break;
			case 1:
				rote = getOne(dou);
				break;
			case 2:
				rote = getTwo(dou);
				break;
			case 3:
				rote = getThree(dou);
				break;
		}
		return rote;
	}

	/**
	 *保留整数小数位
	 */
	public static String getZero(double num) {
		String rote = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()){
			// Half-up here differs from DecimalFormat's default half-even in the else branch: 2.5
			// gives "3" in this branch but "2" there.
			BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(num))));
			rote = b.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			rote = new DecimalFormat("#0", symbols).format(num);
		}
		return rote;

	}

	/**
	 *保留一位小数位
	 */
	public static String getOne(double num) {
		String rote = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()){
			BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(num))));
			rote = b.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			rote = new DecimalFormat("#0.0", symbols).format(num);
		}
		return rote;

	}

	/**
	 *保留两位小数位
	 */
	public static String getTwo(double num) {
		String rote = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()){
			// Going through Double.toString keeps the short decimal form, so 1.005 becomes
			// BigDecimal 1.005 and rounds half-up to "1.01".
			BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(num))));
			rote = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			rote = new DecimalFormat("#0.00", symbols).format(num);
		}
		return rote;

	}

	/**
	 *保留三位小数位
	 */
	public static String getThree(double num) {
		String rote = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()){
			BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(num))));
			rote = b.setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			rote = new DecimalFormat("#0.000", symbols).format(num);
		}
		return rote;

	}


	/**
	 * 提取字符串中的数字和小数点到List<String>中
	 */
	public static List<String> getNUm(String text) {
		text = text.trim();
		// Every character matched by this class becomes a comma, and the split below breaks the
		// text at those commas; a null text fails at trim.
		String str = text.replaceAll("[^[0-9]+(.[0-9]{1})?$]", ",");
		String[] strS = str.split(",");
		List<String> strlist = new ArrayList<String>();
		for (String s : strS) {
			// Empty pieces from adjacent or leading commas are dropped.
			if (s.length() > 0) {
				strlist.add(s);
			}
		}
		return strlist;
	}

	// 保留两位小数
	public static float getTwoFloat(float num) {
		// Rounding a decimal copy of the float half-up and converting back gives the float nearest
		// the rounded value, e.g. 3.14159f becomes 3.14f.
		BigDecimal b = new BigDecimal(
				Double.toString(Double.parseDouble(String.valueOf(num))));
		float rote = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return rote;
	}

	// 保留一位小数
	public static float getOneFloat(float num) {
		BigDecimal b = new BigDecimal(
				Double.toString(Double.parseDouble(String.valueOf(num))));
		float rote = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return rote;
	}



}
