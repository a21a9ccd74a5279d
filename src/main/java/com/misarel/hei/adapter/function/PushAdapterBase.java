/*
 * Channel push operations. SdkClient registers in its constructor, binds the user id as the
 * account after each login or switch, and sets topics on the game's request.
 */
package com.misarel.hei.adapter.function;

import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;

import java.util.Set;

/**
 * The channel's push service: registration, alias, account, topics and notification callbacks.
 */
public abstract class PushAdapterBase {

    public abstract void register(Context context, HeSDKResultCallback resultCallback);

    public abstract void setAlias(Context context, String alias);

    public abstract void bindAccount(Context context, String name);

    public abstract void setTags(Context context, Set<String> tags);

    /**
     * SdkClient passes a null intent and a null extra here, only to hook up the message callbacks.
     */
    public abstract void handleNotification(String intent, String extra, ChannelSDKPushCallback channelSDKPushCallback);
}
