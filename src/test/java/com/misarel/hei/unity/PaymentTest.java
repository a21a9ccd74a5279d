/*
 * Tests payments the way the Unity game starts them, through SdkUnityClient, against the
 * in-process StandInServer, and reads each outcome from the messages Unity gets via await. The
 * tests share StandInServer's static orders map, and several read or change an order's state there
 * directly. Unless a test installs an AnsweringMi, Mi billing is the stub's default, which answers
 * -18004. AnsweringMi swaps the static MiCommplatform instance, so restoreMi after every test puts
 * the default back; without that, the swap would leak into the tests that run later.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;
import com.misarel.hei.pay.PayAdapterMi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer;

public class PaymentTest extends UnityTestBase {
    /**
     * Product JSON whose price is filled in by String.format. For example, String.format(COIN,
     * "6") gives a price of "6".
     */
    private static final String COIN = "{\"productId\":\"com.misarel.coin.60\",\"productName\":\"60金币\",\"price\":\"%s\"}";

    /** Mi billing that answers with a code the test picks; code 0 also marks the order paid on the server. */
    static class AnsweringMi extends MiCommplatform {
        /**
         * This is captured when the nested class is first initialised, which happens before any
         * constructor can overwrite sInstance, so it holds the default stub instance. If a test
         * never creates an AnsweringMi, restore() itself triggers initialisation and writes back
         * the same instance, so nothing changes.
         */
        private static final MiCommplatform ORIGINAL = sInstance;
        final int code;

        /**
         * Creating one is enough to switch billing, because getInstance hands out sInstance. The
         * tests do not keep the object.
         */
        AnsweringMi(int code) {
            this.code = code;
            sInstance = this;
        }

        static void restore() {
            sInstance = ORIGINAL;
        }

        @Override
        public void miUniPay(android.app.Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
            // The order is found only when the buy info's cpOrderId equals the server's orderId. A
            // code 0 with an unknown id, such as "o" in payAdapterMapsMiCodes, changes nothing.
            JSONObject order = StandInServer.orders.get(buyInfo.getCpOrderId());
            if (code == 0 && order != null) {
                try {
                    order.put("state", "paid");
                } catch (org.json.JSONException e) {
                    // JSONException is checked, so it is wrapped to fail the test.
                    throw new AssertionError(e);
                }
            }
            // The listener is called synchronously, after the state change. Whatever the SDK does
            // on code 0 therefore already sees the order as "paid" on the server.
            listener.finishPayProcess(code);
        }
    }

    /**
     * sInstance is static and would otherwise stay swapped for the following tests.
     */
    @After
    public void restoreMi() {
        AnsweringMi.restore();
    }

    @Test
    public void unpaidOrderIsCancelled() throws Exception {
        // With the default stub (-18004), the test expects result code 2. It then expects the
        // server order to end "cancelled" and to appear in the purchase history.
        login();
        SdkUnityClient.callPay(String.format(COIN, "6"));
        JSONObject result = await("onPayResult");
        assertEquals(2, result.getInt("code"));
        String orderId = result.getString("orderId");
        // The state is polled rather than read once, because the cancel request need not have
        // landed when onPayResult arrives.
        waitFor(() -> "cancelled".equals(StandInServer.orders.get(orderId).optString("state")));

        SdkUnityClient.queryPurchaseHistory();
        JSONArray history = await("onQueryPurchaseHistory").getJSONArray("productInfos");
        // This is a plain text match. It works because org.json writes "orderId":"…" with no
        // spaces.
        assertTrue(history.toString().contains("\"orderId\":\"" + orderId + "\""));
    }

    @Test
    public void paidOrderIsValidated() throws Exception {
        login();
        // Marks the order "paid" before answering 0. In StandInServer, only the apiv3/payment/pay
        // route turns "paid" into "validated" and returns the order, which the test expects to
        // find as paymentExtend.
        new AnsweringMi(0);
        SdkUnityClient.callPay(String.format(COIN, "6"));
        JSONObject result = await("onPayResult");
        assertEquals(1, result.getInt("code"));
        assertEquals(result.getString("orderId"), result.getJSONObject("paymentExtend").getString("orderId"));
        assertEquals("validated", result.getJSONObject("paymentExtend").getString("state"));
    }

    @Test
    public void refusedOrdersEndInFailure() throws Exception {
        login();
        // Both calls are expected to end with code 0. The second message is the text of
        // StandInServer's createOrder for a productId that its products.json lacks.
        SdkUnityClient.callPay(String.format(COIN, "0.5"));
        assertEquals(0, await("onPayResult").getInt("code"));
        SdkUnityClient.callPay("{\"productId\":\"nothing\",\"price\":\"6\"}");
        JSONObject refused = await("onPayResult");
        assertEquals(0, refused.getInt("code"));
        assertEquals("unknown product: nothing", refused.getString("message"));
    }

    @Test
    public void productsComeFromTheServerThenFromStore() throws Exception {
        // The first answer is expected to carry three products. paymentConfig returns an empty
        // "products" when the request's version equals the hash of products.json, so the second
        // list must come from what the SDK kept. The test asserts that both lists are identical.
        SdkUnityClient.requestAllProductInfo();
        JSONObject first = await("onQueryAllProducts");
        assertEquals(1, first.getInt("code"));
        assertEquals(3, first.getJSONArray("productInfos").length());
        SdkUnityClient.requestAllProductInfo();
        JSONObject second = await("onQueryAllProducts");
        assertEquals(1, second.getInt("code"));
        assertEquals(first.get("productInfos").toString(), second.get("productInfos").toString());
    }

    @Test
    public void validateAnswersByOrderState() throws Exception {
        // Drives HeSDKPaymentHelper directly, without Unity messages. The callbacks may arrive on
        // other threads, hence the ConcurrentHashMap; each value put is a non-null string.
        HeSDKPaymentHelper helper = HeSDKPaymentHelper.getInstance();
        Map<String, String> answers = new ConcurrentHashMap<>();
        Parameter order = new Parameter().add("productId", "com.misarel.coin.60").add("userId", "u-branch");
        Parameter header = new Parameter().add("sdk-extra", "1");
        helper.netCreateOrder(activity, order, header, new HeSDKCreatOrderCallback() {
            @Override
            public void onSuccess(String orderId, String ret) {
                answers.put("created", orderId);
            }

            @Override
            public void onFailed(String message) {
                answers.put("created", "failed " + message);
            }
        });
        waitFor(() -> answers.containsKey("created"));
        String orderId = answers.get("created");
        // StandInServer ids are "order-" plus a counter starting at 1. The message shows what the
        // helper reported instead, such as "failed …".
        assertTrue(orderId, orderId.startsWith("order-"));
        // This reuses the "created" key. The waitFor below knows the first validation has answered
        // once the value stops starting with "order-".
        helper.netValidateOrder(activity, new Parameter().add("orderId", orderId), (code, data) -> answers.put("created", code + ""));
        helper.netValidateOrder(activity, new Parameter().add("orderId", "none"), (code, data) -> answers.put("unknown", code + ""));
        waitFor(() -> answers.size() == 2 && !answers.get("created").startsWith("order-"));
        // The server answers 38 "not paid yet" for a created order and 1 "unknown order" for
        // "none". The helper is expected to report these as RETRY and FAILED.
        assertEquals("RETRY", answers.get("created"));
        assertEquals("FAILED", answers.get("unknown"));
        // Paying is simulated by editing the shared map. The next validation then finds "paid",
        // and SUCCESS is expected.
        StandInServer.orders.get(orderId).put("state", "paid");
        helper.netValidateOrder(activity, new Parameter().add("orderId", orderId), (code, data) -> answers.put("paid", code + ""));
        waitFor(() -> answers.containsKey("paid"));
        assertEquals("SUCCESS", answers.get("paid"));
    }

    @Test
    public void payAdapterMapsMiCodes() {
        // Pairs of {code AnsweringMi returns, result expected from PayAdapterMi}. For example,
        // -18004 (the unpaid code) must give 2, and -1 must give 0.
        int[][] mapping = {{0, 1}, {-18004, 2}, {-18003, 0}, {-18006, 1}, {-1, 0}};
        UserInfo user = new UserInfo("u", "c", "n");
        for (int[] pair : mapping) {
            new AnsweringMi(pair[0]);
            // The single-element array lets the lambda write the result. The sentinel -9 shows up
            // in the failure if the adapter has not answered by the time pay returns.
            int[] result = {-9};
            new PayAdapterMi().pay(activity, new PaymentInfo("o", "p", "6"), user, (r, code, data) -> result[0] = r);
            assertEquals("Mi code " + pair[0], pair[1], result[0]);
        }
    }
}
