package com.talranix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析服务器返回的数据（格式见 DESIGN.md "Wire format"）。
 * resolveXML 的结果：每个标签名对应 {"list": 该标签的全部记录（文档顺序）}；记录只含属性和 text。
 * 父子关系另存于键 CHILDREN（不是合法的标签名）下："标签#序号" -> {子标签: 子记录列表}。
 */
public class Resolve {
	private static final String LIST = "list";
	private static final String CHILDREN = "#children";
	private static final Resolve instance = new Resolve();

	private Resolve() {
	}

	public static Resolve getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> resolveXML(InputStream in)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(in, null);
		Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
		Map<String, Object> children = new HashMap<String, Object>();
		map.put(CHILDREN, children);
		// 当前打开的元素：记录、"标签#序号"、文本
		ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				Map<String, Object> record = new HashMap<String, Object>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					record.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				ArrayList<Map<String, Object>> list = records(map, tag);
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
					Map<String, Object> entry = new HashMap<String, Object>();
					entry.put(LIST, list);
					map.put(tag, entry);
				}
				if (!keys.isEmpty()) {
					String parent = keys.get(keys.size() - 1);
					Map<String, Object> kids = (Map<String, Object>) children.get(parent);
					if (kids == null) {
						kids = new HashMap<String, Object>();
						children.put(parent, kids);
					}
					ArrayList<Map<String, Object>> sub = (ArrayList<Map<String, Object>>) kids.get(tag);
					if (sub == null) {
						sub = new ArrayList<Map<String, Object>>();
						kids.put(tag, sub);
					}
					sub.add(record);
				}
				keys.add(tag + "#" + list.size());
				list.add(record);
				records.add(record);
				texts.add(new StringBuilder());
			} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
				texts.get(texts.size() - 1).append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				int last = keys.size() - 1;
				String text = texts.remove(last).toString().trim();
				if (text.length() > 0) {
					records.get(last).put("text", text);
				}
				keys.remove(last);
				records.remove(last);
			}
		}
		return map;
	}

	/** 标签 tag 的全部记录（文档顺序，任意层级），没有时为 null */
	public ArrayList<Map<String, Object>> getList(Map<String, Map<String, Object>> map, String tag) {
		ArrayList<Map<String, Object>> list = records(map, tag);
		return list == null || list.isEmpty() ? null : new ArrayList<Map<String, Object>>(list);
	}

	/** 同 getList(map, tag)，每条记录另加 "subList"：它直接包含的 childTag 记录 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> getList(Map<String, Map<String, Object>> map, String tag,
			String childTag) {
		ArrayList<Map<String, Object>> list = getList(map, tag);
		if (list == null) {
			return null;
		}
		Map<String, Object> children = map.get(CHILDREN);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> record = new HashMap<String, Object>(list.get(i));
			ArrayList<Map<String, Object>> sub = new ArrayList<Map<String, Object>>();
			Map<String, Object> kids = children == null ? null
					: (Map<String, Object>) children.get(tag + "#" + i);
			if (kids != null && kids.get(childTag) != null) {
				sub.addAll((ArrayList<Map<String, Object>>) kids.get(childTag));
			}
			record.put("subList", sub);
			list.set(i, record);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Map<String, Object>> records(Map<String, Map<String, Object>> map, String tag) {
		Map<String, Object> entry = map == null || CHILDREN.equals(tag) ? null : map.get(tag);
		return entry == null ? null : (ArrayList<Map<String, Object>>) entry.get(LIST);
	}

	/** JSON 文本转成 HashMap/ArrayList（嵌套），JSON null 为 null；解析不了时为 null */
	public Object json(String text) {
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = value(tokener.nextValue());
			// 后面还有内容时不是一个完整的 JSON
			return tokener.nextClean() == 0 ? value : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private Object value(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject obj = (JSONObject) v;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, value(obj.get(key)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			JSONArray array = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(value(array.get(i)));
			}
			return list;
		}
		return v == JSONObject.NULL ? null : v;
	}
}
