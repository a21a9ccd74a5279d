/*
 * Process-wide settings singleton. init copies five keys from basic_config.properties into fields
 * through PropertiesUtils, and SdkClient writes the user id and login channel name on login and
 * clears them on logout. Every field starts as an empty string, so a getter returns "" until init
 * or a setter runs, and a key missing from the file also reads as "".
 */
package com.misarel.hei.android;

import android.content.Context;

import com.misarel.hei.android.utils.PropertiesUtils;

/**
 * The SDK's settings, read once from the assets by init, and the logged-in user's id and channel.
 */
public class HeSDKBuilder {
    private static HeSDKBuilder mInstance;
    private String appId = "";
    private String dcAppId = "";
    private String dcPlatform = "";
    private String certification = "";
    private String certificationHost = "";
    private String userId = "";
    private String loginChannelName = "";

    private HeSDKBuilder() {
    }

    /**
     * Synchronized, so two threads that call it first at the same moment still share one instance.
     */
    public static synchronized HeSDKBuilder getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKBuilder();
        }
        return mInstance;
    }

    /**
     * Each key goes through the shared PropertiesUtils cache, so a second init reuses the values
     * already loaded and does not reopen the asset file.
     */
    public void init(Context context) {
        PropertiesUtils properties = PropertiesUtils.getInstance();
        appId = properties.getBasicConfigValueFromAssets(context, "appId");
        dcAppId = properties.getBasicConfigValueFromAssets(context, "gsp_dc_appid");
        dcPlatform = properties.getBasicConfigValueFromAssets(context, "gsp_dc_platform");
        certification = properties.getBasicConfigValueFromAssets(context, "gsp_certification");
        certificationHost = properties.getBasicConfigValueFromAssets(context, "gsp_certification_host");
    }

    public String getAppId() {
        return appId;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public String getCertification() {
        return certification;
    }

    public String getCertificationHost() {
        return certificationHost;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginChannelName() {
        return loginChannelName;
    }

    public void setLoginChannelName(String loginChannelName) {
        this.loginChannelName = loginChannelName;
    }
}
