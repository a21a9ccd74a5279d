// Stand-in for the MiPush receiver base class. It takes a command result or a message from the
// broadcast's extras and hands it to the matching callback. A message broadcast carries
// EXTRA_MESSAGE (a MiPushMessage) and EXTRA_KIND: KIND_ARRIVED, KIND_CLICKED or KIND_PASS_THROUGH.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.COMMAND_RESULT";
    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_KIND = "kind";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_PASS_THROUGH = "pass-through";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COMMAND_RESULT.equals(intent.getAction())) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    /**
     * All five callbacks are abstract in this stub, so a receiver must implement each of them; in
     * the MiPush SDK they have empty bodies, and a receiver overrides only the ones it needs.
     */
    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
