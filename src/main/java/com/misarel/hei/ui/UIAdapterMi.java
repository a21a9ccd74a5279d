/*
 * Routes the Xiaomi game center exit flow into the shared UI adapter. hasExit answers true, and
 * exit calls miAppExit with the activity. It then turns the listener's error code into a result
 * for the ChannelSDKCallback.
 */
package com.misarel.hei.ui;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

public class UIAdapterMi extends UIAdapterBase {
    private static final String TAG = "[UIAdapterMi] ";

    @Override
    public boolean hasExit() {
        return true;
    }

    @Override
    public void exit(Activity activity, final ChannelSDKCallback callback) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int errorCode) {
                HeLog.d(TAG + "onExit, MiErrorCode: " + errorCode);
                // Xiaomi code 10001 is reported as result 1, any other code as result 2
                if (errorCode == 10001) {
                    // Both branches pass 0 and an empty message as the last two arguments; only
                    // the first argument varies with the error code.
                    callback.onResult(1, 0, "");
                } else {
                    callback.onResult(2, 0, "");
                }
            }
        });
    }

}
