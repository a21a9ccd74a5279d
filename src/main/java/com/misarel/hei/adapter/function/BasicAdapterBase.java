/*
 * Hooks a channel implements to follow the host activity's lifecycle, permission and activity
 * results, and application start-up.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Lifecycle and consent hooks a channel receives from the game.
 */
public abstract class BasicAdapterBase {

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onRestart(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void attachBaseContextApplication(Application application, Context context);

    /**
     * SdkClient calls this only when setConsent receives true, so channel work that needs the
     * user's agreement belongs here.
     */
    public abstract void onUserAgreed(Activity activity);

    /**
     * Each SdkClient constructor calls this once with the activity's application, after the
     * adapters are created and before push registration.
     */
    public abstract void onCreateApplication(Application application);
}
