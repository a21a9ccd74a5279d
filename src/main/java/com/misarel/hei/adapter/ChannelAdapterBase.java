package com.misarel.hei.adapter;

/**
 * A channel names itself and the adapter class of each function area; SdkClient creates the
 * adapters from these classes.
 */
public abstract class ChannelAdapterBase {

    public abstract String getChannelName();

    public abstract String getClassName();

    public abstract Class<?> getBasicAdapterClass();

    public abstract Class<?> getPayAdapterClass();

    public abstract Class<?> getAccountAdapterClass();

    public abstract Class<?> getUIAdapterClass();

    public abstract Class<?> getPushAdapterClass();

    public abstract String getSDKVersion();
}
