package com.talranix.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {
	/**
	 * 严格判断：整段文字都要按pattern解析成有效日期。
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
