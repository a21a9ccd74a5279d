package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;

/**
 * Channel sign-in. The callback gets 1 with the channel's account data, 2 on cancel, 0 on failure.
 */
public abstract class AccountAdapterBase {

    public abstract void login(Activity activity, ChannelSDKCallback callback);
}
