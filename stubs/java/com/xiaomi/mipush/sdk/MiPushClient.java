// Stand-in for the MiPush client: no push server is reached. Each command is answered at once by
// a command-result broadcast to this package, which PushMessageReceiver hands to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";
    private static final String PREFS = "mipush_stand_in";

    /** Makes a regId from the app id and the device, keeps it, and reports it as a command result. */
    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + ":" + device).getBytes()).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendCommandResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void setUserAccount(Context context, String account, String category) {
        sendCommandResult(context, COMMAND_SET_ACCOUNT, account);
    }

    public static void subscribe(Context context, String topic, String category) {
        sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, Arrays.asList(argument), ErrorCode.SUCCESS);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
