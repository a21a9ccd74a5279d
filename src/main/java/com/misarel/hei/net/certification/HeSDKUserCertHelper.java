/*
 * Sends real-name data to the certification host's add endpoint as a form post, authorised by a
 * header key, and only logs what comes back. One lazily created instance is shared by every
 * caller. addInfo reads the host from HeSDKBuilder at call time, so the address follows whatever
 * host that builder holds when the request is made.
 */
package com.misarel.hei.net.certification;

import android.app.Activity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

/**
 * Sends verified real-name data to the unified account certification service.
 */
public class HeSDKUserCertHelper {
    private static final String TAG = "[HeSDKUserCertHelper] ";
    private static HeSDKUserCertHelper mInstance;

    private HeSDKUserCertHelper() {
    }

    /**
     * synchronized keeps two threads that call this at the same moment from each creating their
     * own instance on the first call.
     */
    public static synchronized HeSDKUserCertHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCertHelper();
        }
        return mInstance;
    }

    /**
     * Posts info as the form field "data", with key as the "sdk-certification" header. The answer
     * is only logged.
     */
    public void addInfo(Activity activity, JSONObject info, String key) {
        Parameter header = new Parameter().add("sdk-certification", key);
        Parameter form = new Parameter().add("data", info.toString());
        String url = HeSDKBuilder.getInstance().getCertificationHost() + "api/certification/add";
        // No result is handed back to the caller, so a failure only shows up in the error log
        // together with its exception.
        HttpRequest.POST(activity, url, header, form, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                if (reason != null) {
                    HeLog.e(TAG, "addInfo failed", reason);
                } else {
                    HeLog.d(TAG + "addInfo response : " + response);
                }
            }
        });
    }
}
