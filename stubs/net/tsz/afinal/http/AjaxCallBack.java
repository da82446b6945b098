/*
 * Stand-in for the afinal library's AjaxCallBack (afinal is served by no registry).
 * Written from the app's callers: the old onFailure(Throwable, String) form; every callback runs on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
