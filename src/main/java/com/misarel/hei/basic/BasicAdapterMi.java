/*
 * Connects the channel's MiCommplatform library to the base adapter's lifecycle hooks. Only two
 * hooks do any work, and every activity lifecycle and result override is empty.
 * onCreateApplication reads the app id and key from asset config into SdkConfigMi and initializes
 * MiCommplatform with them. onUserAgreed forwards the user's consent to the library.
 * SdkConfigMi.APPID and APPKEY remain empty strings until onCreateApplication has run.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class BasicAdapterMi extends BasicAdapterBase {
    private final static String TAG = "[BasicAdapterMi] ";

    /**
     * None of the lifecycle overrides here do anything for this channel.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void attachBaseContextApplication(Application application, Context context) {

    }

    @Override
    public void onUserAgreed(Activity activity) {
        HeLog.d(TAG +"onUserAgreed");
        // The consent call is passed straight to MiCommplatform with the same activity.
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    @Override
    public void onCreateApplication(Application application) {
        // Both values are looked up in the asset config by the key names held in SdkConfigMi and
        // written into its static fields.
        SdkConfigMi.APPID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigMi.KEY_XIAOMI_APPID);
        SdkConfigMi.APPKEY = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigMi.KEY_XIAOMI_APPKEY);
        HeLog.d(TAG + "appid: " + SdkConfigMi.APPID + ", appkey: " + SdkConfigMi.APPKEY);

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(SdkConfigMi.APPID);
        appInfo.setAppKey(SdkConfigMi.APPKEY);
        // Neither init callback changes any state; both only log, and finishInitProcess ignores
        // messages and resultCode.
        MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(
                    List<String> messages, int resultCode) {
                HeLog.i(TAG + "finishInitProcess, 小米初始化成功");
            }

            @Override
            public void onMiSplashEnd() {
                HeLog.i(TAG + "onMiSplashEnd");
            }
        });

    }
}
