/*
 * Stand-in for the afinal library's AjaxParams: text fields and files of a request.
 * With a file among them FinalHttp sends the request as multipart/form-data.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	public final Map<String, String> texts = new LinkedHashMap<String, String>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			texts.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}
}
