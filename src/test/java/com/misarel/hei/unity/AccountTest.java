/*
 * Drives the SDK's Unity-facing account calls end to end under Robolectric. Results are checked
 * through Unity callback messages read with await, through toasts, dialog state and logs, and
 * through the records StandInServer keeps of what reached it. Each test that needs a user starts
 * with login. The real-name tests open the verification dialog, fill in its two fields and press
 * confirm, then wait for the callback. The user-center test calls HeSDKUserCenterHelper directly
 * and briefly points its private login host at a port that cannot be reached, to provoke a
 * transport error.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer;

public class AccountTest extends UnityTestBase {

    @Test
    public void loginSwitchAndLogout() throws Exception {
        JSONObject user = login();
        assertEquals("union-" + user.getString("userId"), user.getString("unionid"));
        // After a fresh login the missed-order query is expected to answer code 1 with an empty
        // productInfos list.
        JSONObject missed = await("onQueryMissOrder");
        assertEquals(1, missed.getInt("code"));
        assertEquals(0, missed.getJSONArray("productInfos").length());

        // The switch is checked against the identity already logged in: the same userId and
        // channelUid must come back, not a new account.
        SdkUnityClient.switchAccount("");
        JSONObject switched = await("onSwitchAccount");
        assertEquals(1, switched.getInt("code"));
        assertEquals(user.getString("userId"), switched.getJSONObject("userinfo").getString("userId"));
        assertEquals(user.getString("channelUid"), switched.getJSONObject("userinfo").getString("channelUid"));

        SdkUnityClient.logout();
        assertEquals(1, await("onLogout").getInt("code"));
        // After logout getDcCommonInfo still has a userId key, but it now holds the empty string.
        assertEquals("", new JSONObject(SdkUnityClient.getDcCommonInfo()).getString("userId"));
    }

    @Test
    public void bindLinksTheChannelAccountToTheUser() throws Exception {
        JSONObject user = login();
        SdkUnityClient.bindAccount("");
        JSONObject bound = await("onBindAccount");
        assertEquals(1, bound.getInt("code"));
        assertEquals(user.getString("channelUid"), bound.getString("channelUid"));
        // StandInServer keys its bindings as channel and channel uid, so a mi user with channel
        // uid u1 is looked up under mi:u1.
        assertEquals(user.getString("userId"), StandInServer.accounts.get("mi:" + user.getString("channelUid")));
    }

    /**
     * Builds an 18-character id: six region digits, the birth date as yyyyMMdd, then 123X. The
     * extra day back puts the birthday yesterday, so with 30 years the holder is exactly 30 rather
     * than on the edge of turning 30 today.
     */
    private static String idBornYearsAgo(int years) {
        return "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123X";
    }

    /** Opens the real-name dialog through getVerifiedInfo. */
    private static Dialog openDialog() {
        SdkUnityClient.getVerifiedInfo();
        // idle is called so the pending UI work runs and the dialog exists before ShadowDialog is
        // asked for the latest one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog submit(Dialog dialog, String name, String id) {
        ((EditText) dialog.findViewById(R.id.he_verify_et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.he_verify_et_id)).setText(id);
        dialog.findViewById(R.id.he_verify_btn_confirm).performClick();
        return dialog;
    }

    @Test
    public void realNameOfAnAdultIsCertifiedAndStored() throws Exception {
        login();
        String id = idBornYearsAgo(30);
        Dialog dialog = submit(openDialog(), "张三", id);
        JSONObject result = await("onVerifiedResult");
        assertTrue(result.getBoolean("verified"));
        assertEquals(1, result.getInt("adult"));
        assertEquals(30, result.getInt("age"));
        // Closing the dialog and uploading the certification both happen asynchronously, so the
        // test polls for both. The upload must carry the name in its data field and the configured
        // key in the sdk-certification header.
        waitFor(() -> !dialog.isShowing() && StandInServer.certifications.stream()
                .anyMatch(c -> c.get("data").contains("\"name\":\"张三\"")
                        && "test-certification-key".equals(c.get("sdk-certification"))));
        // No log line may contain the id number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(id)));

        // A second query answers with age 30 without the dialog being filled in again, so the
        // first result was kept.
        SdkUnityClient.getVerifiedInfo();
        assertEquals(30, await("onVerifiedResult").getInt("age"));
    }

    @Test
    public void realNameOfAMinorGetsTheLimitNotice() throws Exception {
        login();
        submit(openDialog(), "李四", idBornYearsAgo(12));
        JSONObject result = await("onVerifiedResult");
        // Under 18 the result sets adult to 0, and a separate limit notice carries the same age.
        assertEquals(0, result.getInt("adult"));
        assertEquals(12, result.getInt("age"));
        assertEquals(12, await("onLimitNotify").getJSONObject("antiAddictInfo").getInt("age"));
    }

    @Test
    public void realNameDialogChecksRefusalAndClose() throws Exception {
        login();
        // Three local refusals each show the invalid-input toast: empty fields, a name in Latin
        // letters, and a ten-character id. reset clears the last toast so the next assertion
        // cannot pass on a stale one.
        Dialog dialog = submit(openDialog(), "", "");
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        submit(dialog, "Zhang", idBornYearsAgo(30));
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        submit(dialog, "张三", "1101011990");
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast());
        // A birth date a year in the future gets past the local checks but fails verification. It
        // shows a different toast, leaves the dialog open and sends no onVerifiedResult to Unity.
        submit(dialog, "张三", "110101" + LocalDate.now().plusYears(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123X");
        waitFor(() -> "实名失败,请检查您的实名信息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        for (String line : UnityPlayer.messages) {
            assertFalse(line, line.contains("onVerifiedResult"));
        }
        // Pressing close is what reports verified false.
        dialog.findViewById(R.id.he_verify_btn_close).performClick();
        assertFalse(await("onVerifiedResult").getBoolean("verified"));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void antiAddictionReportReachesTheServer() throws Exception {
        SdkUnityClient.reportAntiAddictExecute("{\"minutes\":90}");
        waitFor(() -> StandInServer.events.stream().anyMatch(e -> "antiAddictExecute".equals(e.get("eventId"))
                && "{\"minutes\":90}".equals(e.get("data"))));
    }

    @Test
    public void userCenterAnswersSuccessFailureAndTransportError() throws Exception {
        HeSDKUserCenterHelper helper = HeSDKUserCenterHelper.getInstance();
        // The callbacks may arrive on other threads, hence a concurrent map. waitFor ends once all
        // three calls have answered.
        Map<String, Object> answers = new ConcurrentHashMap<>();
        helper.loginUserCenter(activity, new Parameter().add("channel", "mi").add("channelUid", "branch-1"),
                (code, data) -> answers.put("ok", code + " " + data));
        // Without channelUid the server refuses, and its message comes back as data alongside
        // FAILED.
        helper.loginUserCenter(activity, new Parameter().add("channel", "mi"),
                (code, data) -> answers.put("refused", code + " " + data));
        helper.getVerifyCode(activity, new Parameter().add("phone", "13800000000"),
                (code, data) -> answers.put("code", code));
        waitFor(() -> answers.size() == 3);
        assertEquals(HeSDKNetCallback.ResultCode.SUCCESS, answers.get("code"));
        assertTrue(StandInServer.verifyCodes.get("13800000000").matches("\\d{6}"));
        assertTrue(answers.get("ok").toString().startsWith("SUCCESS {\"userId\""));
        assertEquals("FAILED channelUid is missing", answers.get("refused"));

        // loginHost is private, so reflection swaps it for port 1 on localhost, where no
        // connection succeeds. The finally block restores it because the helper from getInstance
        // is shared with the other tests.
        Field host = HeSDKUserCenterHelper.class.getDeclaredField("loginHost");
        host.setAccessible(true);
        Object saved = host.get(helper);
        host.set(helper, "http://localhost:1/");
        try {
            Object[] failed = new Object[2];
            helper.getRealName(activity, new Parameter(), (code, data) -> {
                // data is written before code, so that once waitFor sees a code the data is
                // already set. A transport error gives FAILED with null data.
                failed[1] = data;
                failed[0] = code;
            });
            waitFor(() -> failed[0] != null);
            assertEquals(HeSDKNetCallback.ResultCode.FAILED, failed[0]);
            assertNull(failed[1]);
        } finally {
            host.set(helper, saved);
        }
    }

    @Test
    public void regexChecksNamesAndIdNumbers() {
        // Names must be Chinese characters only. Ids are rejected when they have 16 digits, a
        // month of 13, or a letter other than X at the end.
        assertTrue(RegexUtils.checkChinese("张三"));
        assertFalse(RegexUtils.checkChinese("Zhang"));
        assertFalse(RegexUtils.checkChinese("张3"));
        assertTrue(RegexUtils.checkIdCard("11010119900307123X"));
        assertTrue(RegexUtils.checkIdCard("110101199003071234"));
        assertFalse(RegexUtils.checkIdCard("1101011990030712"));
        assertFalse(RegexUtils.checkIdCard("110101199013071234"));
        assertFalse(RegexUtils.checkIdCard("11010119900307123A"));
    }
}
