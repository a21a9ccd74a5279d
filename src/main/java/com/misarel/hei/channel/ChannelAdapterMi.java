/*
 * Describes the Mi channel to the base channel adapter. The name and code come from SdkConfigMi.
 * Each feature getter (basic, pay, account, UI and push) returns a Class object rather than an
 * instance.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterMi;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterMi;
import com.misarel.hei.basic.SdkConfigMi;
import com.misarel.hei.pay.PayAdapterMi;
import com.misarel.hei.push.PushAdapterMi;
import com.misarel.hei.ui.UIAdapterMi;

public class ChannelAdapterMi extends ChannelAdapterBase {

    @Override
    public String getChannelName() {
        return SdkConfigMi.CHANNEL_NAME;
    }

    @Override
    public String getClassName() {
        // This returns CHANNEL_CODE "Mi", which differs in case from the channel name "mi"
        // returned above.
        return SdkConfigMi.CHANNEL_CODE;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterMi.class;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterMi.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterMi.class;
    }

    @Override
    public Class<?> getUIAdapterClass() {
        return UIAdapterMi.class;
    }

    @Override
    public Class<?> getPushAdapterClass() {
        return PushAdapterMi.class;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.8";
    }
}
