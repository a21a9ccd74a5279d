/*
 * Static channel constants; APPID and APPKEY start empty until BasicAdapterMi.onCreateApplication
 * fills them.
 */
package com.misarel.hei.basic;

public class SdkConfigMi {
    public static String CHANNEL_NAME = "mi";
    public static String CHANNEL_CODE = "Mi";

    public static String KEY_XIAOMI_APPID = "gsp_mi_appid";
    public static String KEY_XIAOMI_APPKEY = "gsp_mi_appkey";

    public static String APPID = "";
    public static String APPKEY = "";
}
