package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;

/**
 * The channel's own exit flow, when it has one.
 */
public abstract class UIAdapterBase {

    public abstract boolean hasExit();

    public abstract void exit(Activity activity, ChannelSDKCallback callback);
}
