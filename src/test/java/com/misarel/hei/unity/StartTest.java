/*
 * Checks what initSDK, which UnityTestBase runs before each test, leaves behind. The Mi stub keeps
 * the app id and key it was given in Init. getDcCommonInfo is expected to carry the regId stored
 * by the push stub's registerPush, plus the channel and SDK version.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends UnityTestBase {

    @Test
    public void initSdkInitsMiWithTheSettingsAndKeepsTheRegId() throws Exception {
        assertEquals("2882303761500000000", MiCommplatform.getAppInfo().getAppId());
        assertEquals("5500000000000", MiCommplatform.getAppInfo().getAppKey());
        JSONObject info = new JSONObject(SdkUnityClient.getDcCommonInfo());
        // A regId that was never stored would be null, so emptiness is checked separately from the
        // equality below.
        assertFalse(info.getString("regId").isEmpty());
        assertEquals(MiPushClient.getRegId(activity), info.getString("regId"));
        assertEquals("mi", info.getString("channel"));
        assertEquals("1.0.8", info.getString("sdkVersion"));
        assertEquals("android", SdkUnityClient.getDcPlatform());
    }
}
