/*
 * Stores strings as UTF-8 files in the app's cache directory, one file per key, named by the key's
 * hashCode in decimal.
 */
package cn.pg.app.common.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 本地缓存：以文件保存字符串
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Each get builds a new instance, and mkdirs does nothing when the directory already
		// exists.
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(ctx.getCacheDir());
	}

	public void put(String key, String value) {
		try {
			Files.write(new File(dir, String.valueOf(key.hashCode())).toPath(),
					value.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Failures are only printed, and since the key and value are both used inside the try,
			// put never throws to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 没有缓存时返回null
	 */
	public String getAsString(String key) {
		File f = new File(dir, String.valueOf(key.hashCode()));
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			// null covers both a missing file and a failed read.
			return null;
		}
	}
}
