/*
 * Connects the push adapter interface to MiPushClient, registering with the app id and key from
 * SdkConfigMi and forwarding alias, account and topic calls. The two static fields hand callbacks
 * to HeMessageReceiver, which reads them when push events arrive. register and handleNotification
 * therefore have to be called before those events can be forwarded.
 */
package com.misarel.hei.push;

import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.basic.SdkConfigMi;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Set;

public class PushAdapterMi extends PushAdapterBase {
    public static ChannelSDKPushCallback channelSDKPushCallback = null;
    public static HeSDKResultCallback resultCallback = null;

    //初始化推送
    @Override
    public void register(Context context, HeSDKResultCallback resultCallback) {
        // Stored before registerPush so the callback is already in place when the receiver reports
        // the registration id.
        PushAdapterMi.resultCallback = resultCallback;
        MiPushClient.registerPush(context.getApplicationContext(), SdkConfigMi.APPID, SdkConfigMi.APPKEY);
    }

    //设置别名
    @Override
    public void setAlias(Context context, String alias) {
        MiPushClient.setAlias(context,alias,null);
    }

    //设置用户账号
    @Override
    public void bindAccount(Context context, String name) {
        MiPushClient.setUserAccount(context,name,null);
    }

    //为当前设备设置标签，只订阅第一个
    @Override
    public void setTags(Context context, Set<String> tags) {
        // For an unordered set the chosen tag is whichever one iteration yields first, and an
        // empty set subscribes nothing.
        for (String item : tags) {
            MiPushClient.subscribe(context,item,null);
            break;
        }
    }

    //保存点击推送的回调
    @Override
    public void handleNotification(String intent, String extra, ChannelSDKPushCallback channelSDKPushCallback) {
        PushAdapterMi.channelSDKPushCallback = channelSDKPushCallback;
    }
}
