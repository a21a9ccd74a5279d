/*
 * Runs the Mi sign-in and turns its finish code into the adapter result scale. A 0 code with
 * account info packs uid and session into a JSON string for result 1, code -12 becomes a cancel,
 * and any other code becomes a failure. Every branch passes the Mi code unchanged as the
 * callback's second argument, so callers can log it.
 */
package com.misarel.hei.account;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;

/**
 * Mi sign-in. Success hands on the Mi uid and session as JSON {"uid", "session"}.
 */
public class AccountAdapterMi extends AccountAdapterBase {
    private final static String TAG = "[AccountAdapterMi] ";

    @Override
    public void login(Activity activity, final ChannelSDKCallback callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                HeLog.d(TAG + "finishLoginProcess, MiErrorCode: " + code);
                // Mi login codes: 0 success, -12 cancelled by the user, anything else failed
                if (code == 0 && accountInfo != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("uid", accountInfo.getUid());
                        data.put("session", accountInfo.getSessionId());
                    } catch (Exception e) {
                        HeLog.e(TAG, e.getMessage(), e);
                    }
                    callback.onResult(1, code, data.toString());
                } else if (code == -12) {
                    callback.onResult(2, code, "login cancelled");
                } else {
                    callback.onResult(0, code, "login failed");
                }
            }
        });
    }
}
