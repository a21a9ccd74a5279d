/*
 * Checks the SDK's device-side Unity calls under Robolectric: privacy consent, exit, event
 * reporting, runtime permissions, sharing, store and settings links, game updates, language and
 * clipboard. Results are read from Unity callback messages via await, from activities the shadow
 * application records as started, and from events StandInServer received.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

public class DeviceTest extends UnityTestBase {

    private Intent nextStarted() {
        // Each call takes the returned intent off the shadow's queue, so two calls yield two
        // different launches in the order they were started.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void consentIsStoredAndGdprAsksAgain() {
        // At first the privacy dialog is needed. Consent clears that need and is passed on to
        // MiCommplatform, while gdprSetting makes the dialog needed again.
        assertTrue(SdkUnityClient.hasPrivacyDialog());
        SdkUnityClient.setConsent(true);
        assertFalse(SdkUnityClient.hasPrivacyDialog());
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        SdkUnityClient.gdprSetting();
        assertTrue(SdkUnityClient.hasPrivacyDialog());
    }

    @Test
    public void exitAndKillProcess() throws Exception {
        SdkUnityClient.exit();
        JSONObject exit = await("onExit");
        assertEquals(1, exit.getInt("code"));
        assertTrue(exit.getBoolean("show"));
        SdkUnityClient.killProcess();
        // killProcess both finishes the activity and kills the app's own process id.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eventsCarryTheGameState() throws Exception {
        SdkUnityClient.setLevel("12");
        SdkUnityClient.initDc("{\"dc\":1}");
        SdkUnityClient.setGameUserIdForGSP("g-7", "r-3");
        SdkUnityClient.submitRoleData("{\"role\":\"cat\"}");
        SdkUnityClient.saveCrashInfo("d-1", "boom", "at Game");
        // The crash report is the last call made, so the test waits for it to arrive before
        // looking up the role event.
        waitFor(() -> StandInServer.events.stream().anyMatch(e -> "crash".equals(e.get("eventId")) && e.get("data").contains("d-1")));
        Map<String, String> role = StandInServer.events.stream()
                .filter(e -> "{\"role\":\"cat\"}".equals(e.get("data"))).findFirst().get();
        // The role event carries the state set before it: the level, gameUserId, ruleId from the
        // second argument of setGameUserIdForGSP, and the initDc JSON as dc.
        assertEquals("roleData", role.get("eventId"));
        assertEquals("12", role.get("level"));
        assertEquals("1", role.get("coin"));
        assertEquals("g-7", role.get("gameUserId"));
        assertEquals("r-3", role.get("ruleId"));
        assertEquals("{\"dc\":1}", role.get("dc"));
    }

    @Test
    public void permissionsAreAskedThroughTheFragment() throws Exception {
        String[] camera = {Manifest.permission.CAMERA};
        assertFalse(SdkUnityClient.hasPermissions(camera));
        SdkUnityClient.requestPermissions(camera);
        idle();
        // The request goes through a fragment tagged he_permission. The test grants CAMERA on the
        // shadow and feeds the result in by hand with request code 1001, which comes back as the
        // answer's code.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("he_permission");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment.onRequestPermissionsResult(1001, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject answer = await("onRequestPermissionResult");
        assertEquals(1001, answer.getInt("code"));
        // granted is a JSON string inside the answer, mapping each permission to whether it was
        // granted.
        assertTrue(new JSONObject(answer.getString("granted")).getBoolean(Manifest.permission.CAMERA));
        idle();
        // Once the answer is sent, the fragment is removed.
        assertNull(activity.getFragmentManager().findFragmentByTag("he_permission"));

        // With CAMERA already granted, the second request answers without the test having to
        // answer a fragment.
        SdkUnityClient.requestPermissions(camera);
        assertTrue(new JSONObject(await("onRequestPermissionResult").getString("granted")).getBoolean(Manifest.permission.CAMERA));
        SdkUnityClient.openAppPermissionSetting();
        assertEquals("package:" + activity.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void shareAndLinks() throws Exception {
        // Text that is not JSON gives state 0. Valid JSON gives state 1 and a launch that wraps
        // the send intent in EXTRA_INTENT, whose text is the text and url joined by one space.
        SdkUnityClient.share("not json");
        assertEquals(0, await("onShareResult").getInt("state"));
        SdkUnityClient.share("{\"title\":\"猫\",\"text\":\"来玩\",\"url\":\"https://game.example/\"}");
        assertEquals(1, await("onShareResult").getInt("state"));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩 https://game.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        SdkUnityClient.openStoreReview();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void updateDownloadsThenInstalls() throws Exception {
        SdkUnityClient.gameUpdate(true, "http://localhost:18090/download/game-update.apk");
        // The first report has state 0, and the loop skips further state-0 reports until a final
        // one arrives, which must be state 1 at progress 100.
        assertEquals(0, await("onDownloadResult").getInt("state"));
        JSONObject done;
        do {
            done = await("onDownloadResult");
        } while (done.getInt("state") == 0);
        assertEquals(1, done.getInt("state"));
        assertEquals(100, done.getInt("progress"));
        // Install starts after the final download callback, so the test polls until an activity is
        // launched, then expects the APK MIME type.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());

        SdkUnityClient.gameUpdate(true, "http://localhost:18090/download/missing.apk");
        // For a missing file the first report is already state -1.
        assertEquals(-1, await("onDownloadResult").getInt("state"));
    }

    @Test
    public void languageAndClipboardReadBack() {
        SdkUnityClient.setDefaultLanguage("zh-TW");
        // The language tag changes both the JVM default locale and the first locale of the
        // activity's configuration.
        assertEquals(Locale.forLanguageTag("zh-TW"), Locale.getDefault());
        assertEquals(Locale.forLanguageTag("zh-TW"), activity.getResources().getConfiguration().getLocales().get(0));
        SdkUnityClient.setClipboard("喵");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("喵", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
