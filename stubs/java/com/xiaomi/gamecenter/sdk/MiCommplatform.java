// Stand-in for Xiaomi's game-centre SDK (sign-in, billing, exit): no Xiaomi account or store is
// reached. Sign-in always succeeds, billing always answers unpaid, exit always confirms.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    /** The instance getInstance hands out; a subclass (in tests only) may put itself here. */
    protected static MiCommplatform sInstance = new MiCommplatform();
    private static MiAppInfo appInfo;
    private boolean userAgreed;

    protected MiCommplatform() {
    }

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        appInfo = info;
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    /** The MiAppInfo that Init was given, null before Init. */
    public static MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    /** Signs in with a uid that is the same for this app and device, and a new session. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (appInfo == null ? "" : appInfo.getAppId()) + ":" + device;
        String uid = String.valueOf(Math.abs((long) seed.hashCode()) + 100000000L);
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    /** No store here: every purchase ends unpaid, with the cancel code -18004. */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(-18004);
    }

    /** Confirms the exit with 10001. */
    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
