package com.misarel.hei.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Plays Unity's part: starts the stand-in server, the launcher activity and initSDK, and takes
 * the messages the SDK sends back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        StandInServer.start(StandInServer.PORT);
        activity = startActivity(null);
    }

    /** Starts the launcher activity with intent, and the SDK from it, as the game does. */
    protected Activity startActivity(Intent intent) {
        Activity started = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
        UnityPlayer.messages.clear();
        SdkUnityClient.initSDK(UnityPlayer.currentActivity);
        idle();
        return started;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next message Unity gets whose resulType is the given one; others before it are dropped. */
    protected static JSONObject await(String resulType) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            String line = UnityPlayer.messages.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (line != null) {
                JSONObject message = new JSONObject(line.substring(line.indexOf(": ") + 2));
                if (resulType.equals(message.optString("resulType"))) {
                    return message;
                }
            }
        }
        throw new AssertionError("Unity got no " + resulType);
    }

    /** Waits until check holds, idling the main looper meanwhile. */
    protected static void waitFor(java.util.function.BooleanSupplier check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            idle();
            Thread.sleep(20);
        }
    }

    protected static JSONObject login() throws Exception {
        SdkUnityClient.login("");
        return await("onLogin").getJSONObject("userinfo");
    }
}
