/*
 * Declares one no-argument callback, updataCall, for implementers to run.
 */
package cn.pg.app.common.util;

public interface RefreshData {
	void updataCall();
}
