package com.talranix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据类型转换：把服务器返回的值（多为字符串）转换成所需类型，转换不了时给出默认值。
 */
public class Parse {
	private static final Parse instance = new Parse();

	private Parse() {
	}

	public static Parse getInstance() {
		return instance;
	}

	/** 值的文本，null 为 "" */
	public String isNull(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** Boolean true 或 "true"/"1" 为 true，其余为 false */
	public boolean parseBool(Object obj) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		String s = isNull(obj).trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public int parseInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(isNull(obj).trim());
		} catch (NumberFormatException e) {
			return (int) parseDouble(obj);
		}
	}

	public float parseFloat(Object obj) {
		return (float) parseDouble(obj);
	}

	/** 转换成 double，转换不了时为 0 */
	public double parseDouble(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		try {
			return Double.parseDouble(isNull(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 按 DecimalFormat 格式（如 "#.##"）四舍五入（HALF_UP）。数值按其十进制文本取整，
	 * 所以 2.675f 得 2.68；转换不了时为 0。
	 */
	public double parseDouble(Object obj, String pattern) {
		try {
			BigDecimal value = new BigDecimal(isNull(obj).trim());
			DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
			df.setGroupingUsed(false);
			df.setRoundingMode(RoundingMode.HALF_UP);
			// + 0.0 turns -0.0 into 0.0
			return Double.parseDouble(df.format(value)) + 0.0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** JSON 文本或已解析的 Map 转成 Map，转换不了时为空 Map */
	@SuppressWarnings("unchecked")
	public Map<String, Object> parseMap(Object obj) {
		if (obj instanceof String) {
			obj = Resolve.getInstance().json((String) obj);
		}
		if (obj instanceof Map) {
			return (Map<String, Object>) obj;
		}
		return new HashMap<String, Object>();
	}

	/** JSON 文本或已解析的 List 转成 ArrayList，转换不了时为空 ArrayList */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> parseList(Object obj) {
		if (obj instanceof String) {
			obj = Resolve.getInstance().json((String) obj);
		}
		if (obj instanceof List) {
			return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) obj);
		}
		return new ArrayList<Map<String, Object>>();
	}
}
