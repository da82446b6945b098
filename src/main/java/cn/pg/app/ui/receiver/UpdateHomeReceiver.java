/*
 * Forwards every broadcast it receives to the RefreshData given at construction by calling its
 * updataCall; the intent is ignored.
 */
package cn.pg.app.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pg.app.common.util.RefreshData;

/**
 * 修改首页广播
 */

public class UpdateHomeReceiver extends BroadcastReceiver{
    RefreshData rd;

    /**
     * The callback must not be null, because onReceive calls it without checking.
     */
    public UpdateHomeReceiver(RefreshData refreshData) {
        rd = refreshData;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        rd.updataCall();
    }
}
