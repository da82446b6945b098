/*
 * Fetches a URL with a blocking GET and returns the whole body decoded as UTF-8.
 */
package cn.pg.app.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 同步获取网络数据
 */
public class HttpClientData {
	/**
	 * GET请求，返回内容；失败返回空字符串
	 */
	public String getHttpDate(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure returns "", which callers cannot tell apart from an empty body.
			return "";
		}
	}
}
