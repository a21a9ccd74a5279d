/*
 * Receives push notification payloads as key/value maps, either clicked or arrived.
 */
package com.misarel.hei.adapter.callback;

import java.util.Map;

public interface ChannelSDKPushCallback {
    void onNotificationMessageClicked(Map<String, String> message);

    void onNotificationMessageArrived(Map<String, String> message);
}
