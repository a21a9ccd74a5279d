/*
 * Tests MiPush handling in the SDK without a push server. The MiPush stub answers each command at
 * once with a command-result broadcast to the app's package, and deliver fakes a message broadcast
 * of a chosen kind. These broadcasts are handled only when the main looper runs, which idle() and
 * await() do. Outcomes are checked in two places: as onNotificationResult messages to Unity, or
 * through PushAdapterMi.resultCallback, a static hook that each test which reads it replaces.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.push.HeMessageReceiver;
import com.misarel.hei.push.PushAdapterMi;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushTest extends UnityTestBase {

    /**
     * The extra kind decides which PushMessageReceiver callback runs: clicked, arrived, or
     * pass-through for anything else. The message has id msg-7, no alias or account, and the extra
     * reward=gold, which the tests look for in what the SDK reports.
     */
    private void deliver(String kind) {
        MiPushMessage message = new MiPushMessage("msg-7", "标题", "内容", "news", null, null,
                Collections.singletonMap("reward", "gold"));
        activity.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(activity.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message).putExtra(PushMessageReceiver.EXTRA_KIND, kind));
    }

    @Test
    public void topicsReachTheReceiverAsASubscribeResult() throws Exception {
        List<String> reported = new ArrayList<>();
        // Collects the regId from every command result the adapter reports.
        PushAdapterMi.resultCallback = (code, regId) -> reported.add(regId);
        SdkUnityClient.setPushTopics(new String[]{"news"});
        // Runs the queued broadcasts so the subscribe result reaches the receiver.
        idle();
        // The last broadcast the application sent is taken to be the subscribe command's result,
        // since the stub sends one broadcast per command.
        MiPushCommandMessage command = (MiPushCommandMessage) shadowOf(activity.getApplication()).getBroadcastIntents()
                .get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1)
                .getSerializableExtra(PushMessageReceiver.EXTRA_COMMAND);
        assertEquals(MiPushClient.COMMAND_SUBSCRIBE_TOPIC, command.getCommand());
        assertEquals("news", command.getCommandArguments().get(0));
        // Exactly one report is expected so far. It carries the regId kept by registerPush, not
        // the topic name.
        assertEquals(Collections.singletonList(MiPushClient.getRegId(activity)), reported);
        new PushAdapterMi().setAlias(activity, "hero");
        idle();
        // The alias command adds a second report.
        assertEquals(2, reported.size());
    }

    @Test
    public void foregroundClickAndArrivalReachUnity() throws Exception {
        // No process list is set here, unlike the background test. The click is expected to reach
        // Unity directly, with the extras merged into the top level and "he-tag" set to "send".
        deliver(PushMessageReceiver.KIND_CLICKED);
        JSONObject clicked = new JSONObject(await("onNotificationResult").getString("message"));
        assertEquals("内容", clicked.getString("content"));
        assertEquals("标题", clicked.getString("title"));
        assertEquals("msg-7", clicked.getString("messageId"));
        assertEquals("send", clicked.getString("he-tag"));
        assertEquals("gold", clicked.getString("reward"));
        deliver(PushMessageReceiver.KIND_ARRIVED);
        // An arrival is expected to be reported with an empty JSON object.
        assertEquals("{}", await("onNotificationResult").getString("message"));
    }

    @Test
    public void backgroundClickStartsTheLauncherWhichReportsIt() throws Exception {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app look as if it is not running, so a click is expected
        // to start the Unity launcher with the message fields as extras.
        shadowOf(manager).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        deliver(PushMessageReceiver.KIND_CLICKED);
        idle();
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", launch.getComponent().getClassName());
        assertEquals("msg-7", launch.getStringExtra("messageId"));
        assertEquals("gold", launch.getStringExtra("reward"));
        // Restarting through UnityTestBase clears earlier messages and runs initSDK again, so this
        // report must come from the launch intent.
        startActivity(launch);
        JSONObject reported = new JSONObject(await("onNotificationResult").getString("message"));
        assertEquals("msg-7", reported.getString("messageId"));
        assertEquals("内容", reported.getString("content"));
    }

    @Test
    public void commandResultWithoutArgumentsStillReportsTheRegId() {
        List<String> reported = new ArrayList<>();
        PushAdapterMi.resultCallback = (code, regId) -> reported.add(regId);
        HeMessageReceiver receiver = new HeMessageReceiver();
        receiver.onCommandResult(activity, new MiPushCommandMessage(MiPushClient.COMMAND_SET_ALIAS, null, 0));
        receiver.onCommandResult(activity, new MiPushCommandMessage(MiPushClient.COMMAND_SET_ACCEPT_TIME, new ArrayList<String>(), 0));
        assertEquals(2, reported.size());
        assertTrue(reported.stream().allMatch(MiPushClient.getRegId(activity)::equals));
    }
}
