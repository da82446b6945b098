/*
 * Computes the difference between two time strings that share one format, in a chosen unit.
 */
package cn.pg.app.common.util;

import java.text.SimpleDateFormat;

/**
 * 时间工具类
 */
public class TimeTools {
	/**
	 * 两个时间的差，unit为 day、hour、minute 或 second
	 */
	public static long dateDiff(String startTime, String endTime, String format, String unit)
			throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long diff = sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime();
		// Integer division truncates toward zero, so 10:00 to 11:30 is 5400000 ms and gives 1
		// hour; an end before the start gives a negative result, and any other unit string gives
		// seconds.
		if (unit.equals("day")) {
			return diff / (1000 * 60 * 60 * 24);
		} else if (unit.equals("hour")) {
			return diff / (1000 * 60 * 60);
		} else if (unit.equals("minute")) {
			return diff / (1000 * 60);
		}
		return diff / 1000;
	}
}
