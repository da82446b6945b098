/*
 * Maps a phone number's first three digits to a carrier label through a table rebuilt on every
 * call.
 */
package cn.pg.app.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 *  电话工具类
 * 
 */
public class TelUtil {
	/**
	 * 
	 * 获得电话对应的运营商
	 * 
	 * @param phone
	 *            电话
	 */
	public static String getOperators(String phone) {
		String code = "电信";
		Map<String, String> map = new HashMap<String, String>();
		// 移动
		map.put("134", "移动");
		map.put("135", "移动");
		map.put("136", "移动");
		map.put("137", "移动");
		map.put("138", "移动");
		map.put("139", "移动");
		map.put("150", "移动");
		map.put("151", "移动");
		map.put("152", "移动");
		map.put("157", "移动");
		map.put("158", "移动");
		map.put("159", "移动");
		map.put("182", "移动");
		map.put("183", "移动");
		map.put("187", "移动");
		map.put("188", "联通");
		// 联通
		map.put("131", "联通");
		map.put("132", "联通");
		map.put("156", "联通");
		map.put("186", "联通");
		map.put("155", "联通");
		map.put("185", "联通");
		// 电信
		map.put("133", "电信");
		map.put("153", "电信");
		map.put("180", "电信");
		map.put("181", "电信");
		map.put("189", "电信");
		// Only strings longer than four characters are looked up, e.g. "13912345678" uses "139"; a
		// prefix not in the table yields null, length four or less returns the 电信 default, and a
		// null phone throws.
		if (phone.length() > 4) {
			code = map.get(phone.substring(0, 3));
			return code;
		} else {
			return code;
		}

	}
}
