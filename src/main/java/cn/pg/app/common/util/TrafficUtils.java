/*
 * Reports network traffic counters from TrafficStats. Byte counts are divided by 1024 to give
 * whole kilobytes, and an UNSUPPORTED reading becomes 0. WiFi figures are not read directly: each
 * is the total counter minus the mobile counter. getNetData works differently: it checks the
 * active connection and returns this app's combined received and sent kilobytes as text in one of
 * two slots.
 */
package cn.pg.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

public class TrafficUtils {
	public static long getMobRecSize() { // 获得当前的权限的手机接收字节数(<br>)
		// Integer division truncates, e.g. 5000 bytes reports 4 KB.
		return TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getMobileRxBytes() / 1024);// 转为KB
	}

	public static long getMobRecPackCount() { // 获得手机接收包数(<br>)
		return TrafficStats.getMobileRxPackets() == TrafficStats.UNSUPPORTED ? 0
				: TrafficStats.getMobileRxPackets();
	}

	public static long getMobSendSize() { // 获得手机发送字节数(<br>)
		return TrafficStats.getMobileTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getMobileTxBytes() / 1024);
	}

	public static long getMobSendPackCount() { // 获得手机发送包数(<br>)
		return TrafficStats.getMobileTxPackets() == TrafficStats.UNSUPPORTED ? 0
				: TrafficStats.getMobileTxPackets();
	}

	public static long getMobWifiRecSize() { // 获得总的接收字节数,包含Mobile和WiFi等(<br>)
		return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

	public static long getMobWifiRecPackCount() { // 获得总的接收包数,包含Mobile和WiFi等(<br>)
		return TrafficStats.getTotalRxPackets() == TrafficStats.UNSUPPORTED ? 0
				: TrafficStats.getTotalRxPackets();
	}

	public static long getMobWifiSendSize() { // 获得总的发送字节数,包含Mobile和WiFi等(<br>)
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes() / 1024);
	}

	public static long getMobWifiSendPackCount() { // 获得总的发送数据包数,包含Mobile和WiFi等(<br>)
		return TrafficStats.getTotalTxPackets() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxPackets());

	}

	/**
	 * 获得WiFi接收字节数(总数减去Mobile)<br>
	 */
	public static long getWifiRecSize() {
		// Each term is truncated before subtracting, so this can differ by one from dividing the
		// byte difference, e.g. total 2048 bytes and mobile 1 byte give 2 - 0 = 2, not 2047/1024 =
		// 1.
		return getMobWifiRecSize() - getMobRecSize();

	}

	/**
	 * 获得WiFi接收包数(总数减去Mobile)<br>
	 */
	public static long getWifiRecPackCount() {
		return getMobWifiRecPackCount() - getMobRecPackCount();
	}

	/**
	 * 获得WiFi发送数据包数(总数减去Mobile)<br>
	 */
	public static long getWifiSendPackCount() {
		return getMobWifiSendPackCount() - getMobSendPackCount();
	}

	/**
	 * 获得WiFi发送字节数(总数减去Mobile)<br>
	 */
	public static long getWifiSendSize() {
		return getMobWifiSendSize() - getMobSendSize();
	}

	/**
	 * Per-uid bytes received, converted to KB; an UNSUPPORTED reading gives 0.
	 */
	public static long getAppRecSizeByUid(int uid) { // 通过一个应用程序的uid得到它接收的字节数(<br>)
		return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidRxBytes(uid) / 1024);// 转为KB
	}

	public static long getAppSendSizeByUid(int uid) { // 通过一个应用程序的uid得到它发送的字节数(<br>)
		return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidTxBytes(uid) / 1024);
	}

	/**
	 * 统计应用的流量
	 */
	public static String[] getNetData(Activity activity) {
		// Slot 0 holds the mobile figure and slot 1 the WiFi one; only the slot for the current
		// connection type is filled, and both stay "0" with no usable network.
		ConnectivityManager connectMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ApplicationInfo ai = activity.getApplicationInfo();
		NetworkInfo netinfo = connectMgr.getActiveNetworkInfo();
		String[] num = { "0", "0" };
		// 如果有可用网络
		if (netinfo != null && netinfo.isAvailable()) {
			System.out.println("========================");
			// netinfo.getType()返回的int 0代表的数据网络 1代表wifi
			if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				System.out.println(ai.packageName);
				String name = ai.packageName;
				// Counts are taken only when this app's package name is "cn.pg.app.ui".
				if (name.equals("cn.pg.app.ui") || name == "cn.pg.app.ui") {
					// 从系统服务中获得对应程序的uid
					int uid = ai.uid;
					System.out.println(uid + ".............");

					// TrafficStats可获得对应程序接收和传输的字节数
					System.out.println("所消耗2G/3G流量"
							+ TrafficStats.getUidRxBytes(uid)
							+ TrafficStats.getUidTxBytes(uid));
					// getUidRxBytes and getUidTxBytes count all interfaces, so the same uid total
					// lands in whichever slot matches the current connection. Each value is cast
					// to int before adding, so counts past Integer.MAX_VALUE wrap; an UNSUPPORTED
					// pair gives (-1 + -1) / 1024 = 0.
					num[0] = ((((int) TrafficStats.getUidRxBytes(uid))
							+ (int) TrafficStats.getUidTxBytes(uid)) / 1024)
							+ "";
					if (num[0] == null || num[0].length() == 0) {
						num[0] = "0";
					}
				}
			}
			if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				System.out.println(ai.packageName);
				String name = ai.packageName;
				if (name.equals("cn.pg.app.ui") || name == "cn.pg.app.ui") {
					// 从系统服务中获得对应程序的uid
					int uid = ai.uid;
					System.out.println(uid + ".............");
					// TrafficStats可获得对应程序接收和传输的字节数
					System.out.println(TrafficStats.getUidRxBytes(uid));
					System.out.println(TrafficStats.getUidTxBytes(uid));

					System.out.println("所消耗的wifi的流量="
							+ (((int) TrafficStats.getUidRxBytes(uid))
									+ (int) TrafficStats.getUidTxBytes(uid)));
					// Same calculation as the mobile branch, stored in the WiFi slot.
					num[1] = ((((int) TrafficStats.getUidRxBytes(uid))
							+ (int) TrafficStats.getUidTxBytes(uid)) / 1024)
							+ "";
					if (num[1] == null || num[1].length() == 0) {
						num[1] = "0";
					}
				}
			}
		}
		return num;
	}

}
