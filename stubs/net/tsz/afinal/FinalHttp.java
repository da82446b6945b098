/*
 * Stand-in for the afinal library's FinalHttp (afinal is served by no registry): get, post (form or
 * multipart), headers and download over HttpURLConnection on a worker thread. onStart runs on the
 * caller's thread before the request; onLoading, onSuccess (the body as a String, or the File of a
 * download) and onFailure are posted to the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		request(url, null, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		request(url, params == null ? new AjaxParams() : params, null, callBack);
	}

	/**
	 * isResume is ignored: the target is always rewritten from the start and nothing is returned,
	 * while afinal resumes a partial file and returns a handler that can stop the download.
	 */
	public <T> void download(String url, String target, boolean isResume, AjaxCallBack<T> callBack) {
		request(url, null, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(final String url, final AjaxParams params, final File target,
			final AjaxCallBack<T> callBack) {
		callBack.onStart();
		POOL.execute(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				for (Map.Entry<String, String> h : headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
				if (params != null) {
					send(c, params);
				}
				int code = c.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " " + url);
				}
				long total = c.getContentLengthLong();
				Object result;
				try (InputStream in = c.getInputStream()) {
					if (target != null) {
						target.getParentFile().mkdirs();
						try (OutputStream out = new FileOutputStream(target)) {
							copy(in, out, total, callBack);
						}
						result = target;
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						copy(in, out, total, callBack);
						result = out.toString("UTF-8");
					}
				}
				final T t = (T) result;
				MAIN.post(() -> callBack.onSuccess(t));
			} catch (final Throwable e) {
				MAIN.post(() -> callBack.onFailure(e, String.valueOf(e.getMessage())));
			}
		});
	}

	private static void copy(InputStream in, OutputStream out, final long total, final AjaxCallBack<?> callBack)
			throws IOException {
		byte[] buf = new byte[16384];
		long done = 0;
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			// Progress is posted after every read whenever the length is known, whereas afinal
			// limits onLoading calls to its callback's rate.
			if (total > 0) {
				final long current = done;
				MAIN.post(() -> callBack.onLoading(total, current));
			}
		}
	}

	private static void send(HttpURLConnection c, AjaxParams params) throws IOException {
		c.setDoOutput(true);
		if (params.files.isEmpty()) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> p : params.texts.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			return;
		}
		String boundary = "----afinal" + System.nanoTime();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (Map.Entry<String, String> p : params.texts.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
					+ p.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : params.files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			try (InputStream in = new FileInputStream(f.getValue())) {
				in.transferTo(out);
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
