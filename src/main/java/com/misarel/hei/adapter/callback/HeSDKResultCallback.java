/*
 * Reports an SDK-side outcome, such as push registration, with data.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.constants.ResultCode;

public interface HeSDKResultCallback {
    void onResult(ResultCode resultCode, String data);
}
