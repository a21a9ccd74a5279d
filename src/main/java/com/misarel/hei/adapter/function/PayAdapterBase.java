package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * Channel billing. The callback gets 1 paid, 2 cancelled, 0 failed, with the order id.
 */
public abstract class PayAdapterBase {

    public abstract String getChannelAppId();

    public abstract void pay(Activity activity, PaymentInfo payInfo, UserInfo user, ChannelSDKCallback callback);
}
