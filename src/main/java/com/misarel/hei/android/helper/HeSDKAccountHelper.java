/*
 * Process-wide holder for the current UserInfo. SdkClient sets it after a successful login or
 * switch and clears it on logout, so getUser returns null before any login.
 */
package com.misarel.hei.android.helper;

import com.misarel.hei.adapter.entity.UserInfo;

/**
 * Holds the logged-in user; null when nobody is logged in.
 */
public class HeSDKAccountHelper {
    private static HeSDKAccountHelper mInstance;
    private UserInfo user;

    private HeSDKAccountHelper() {
    }

    public static synchronized HeSDKAccountHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKAccountHelper();
        }
        return mInstance;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
