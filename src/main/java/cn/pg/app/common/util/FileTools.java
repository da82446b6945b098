/*
 * Null-safe existence check: a null file counts as not existing.
 */
package cn.pg.app.common.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileTools {
	public static boolean isExists(File file) {
		return file != null && file.exists();
	}
}
