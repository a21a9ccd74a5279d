/*
 * Immutable record of a logged-in user: the user centre's userId and unionid plus the channel uid.
 * SdkClient stores it in HeSDKAccountHelper and passes it to pay adapters.
 */
package com.misarel.hei.adapter.entity;

/**
 * The user the user centre answered for a channel login.
 */
public class UserInfo {
    private final String userID;
    private final String channelUid;
    private final String unionid;

    public UserInfo(String userID, String channelUid, String unionid) {
        this.userID = userID;
        this.channelUid = channelUid;
        this.unionid = unionid;
    }

    public String getUserID() {
        return userID;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getUnionid() {
        return unionid;
    }
}
