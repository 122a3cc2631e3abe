/*
 * Static validators built on whole-string regex matches that return false for null, plus a random
 * digit generator, helpers that show SharedPrefUtil values, and date formatting and parsing that
 * create a new SimpleDateFormat per call, so no formatter state is shared between calls.
 */
package com.zentalin.dkm.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class StringUtil {

	/**
	 * 11位手机号码
	 */
	public static boolean isPhoneNumber(String phone) {
		// matches must cover the whole string: 12345678901 passes, while a 10- or 12-digit number
		// or one with a leading + fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 密码6-18位，不含空白字符
	 */
	public static boolean checkPwd(String pwd) {
		return pwd != null && pwd.matches("\\S{6,18}");
	}

	/**
	 * 8位数字的团队邀请码
	 */
	public static boolean isCompCode(String code) {
		return code != null && code.matches("\\d{8}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 6位随机数字验证码
	 */
	public static String getCode() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * 是否管理员
	 */
	public static boolean isManager() {
		return "1".equals(SharedPrefUtil.getManagerStr());
	}

	public static void setCompNameShow(TextView tv) {
		tv.setText(SharedPrefUtil.getCompName());
	}

	/**
	 * 新手引导文字，各段以"#"分隔
	 */
	public static List<String> parseStringToList(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return new ArrayList<String>();
		}
		// A limit of -1 keeps trailing empty parts: a#b# gives a, b and an empty string, instead
		// of just a and b.
		return new ArrayList<String>(Arrays.asList(msg.split("#", -1)));
	}

	/**
	 * 格式化为 yyyy-MM-dd
	 */
	public static String formatDateToString(Date date) {
		return formatDateToString(date, "yyyy-MM-dd");
	}

	public static String formatDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 某年某月(1-12)的第一天
	 */
	public static Date parseIntToDate(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so the result is local midnight on the first day; month 13
		// rolls into January of the next year because Calendar is lenient by default.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getTime();
	}

	public static Date parseIntToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns the current date and time instead of throwing or returning
			// null.
			return new Date();
		}
	}

	/**
	 * 解析 yyyy-MM-dd
	 */
	public static Date parseStringToDate(String text) {
		return parseIntToDate(text, "yyyy-MM-dd");
	}

}
