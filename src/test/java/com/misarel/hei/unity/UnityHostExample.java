package com.misarel.hei.unity;

import org.junit.Test;

/**
 * The start: does a Unity game's part with the stand-in server and prints every message the SDK
 * sends back. Run it with the README's start command.
 */
public class UnityHostExample extends UnityTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("getDcCommonInfo: " + SdkUnityClient.getDcCommonInfo());
        System.out.println("hasPrivacyDialog: " + SdkUnityClient.hasPrivacyDialog());
        SdkUnityClient.setConsent(true);
        login();
        SdkUnityClient.requestAllProductInfo();
        await("onQueryAllProducts");
        SdkUnityClient.callPay("{\"productId\":\"com.misarel.coin.60\",\"productName\":\"60金币\",\"price\":\"6\"}");
        await("onPayResult");
    }
}
