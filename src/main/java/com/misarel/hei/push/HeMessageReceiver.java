/*
 * Receives MiPush events and forwards them to the callbacks that PushAdapterMi holds in static
 * fields. Message and command events record the latest topic, alias, user account, registration id
 * and accept-time window in instance fields. A clicked notification goes to the push callback when
 * the app is in the foreground, and otherwise relaunches the app with the message data as intent
 * extras. Command results also report the current registration id to PushAdapterMi.resultCallback,
 * so PushAdapterMi.register must have run for that report to reach anyone.
 */
package com.misarel.hei.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeMessageReceiver extends PushMessageReceiver {
    private final static String TAG ="[HeMessageReceiver] ";
    /**
     * Last values seen from messages or successful command results, kept only on this receiver
     * instance.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mMessage;
    private String mReason;
    private long mResultCode = -1L;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty one of topic, alias and user account is recorded, checked in
        // that order; the other fields keep their earlier values.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();

        }
        HeLog.d(TAG + "onReceivePassThroughMessage : " + mMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        Map<String,String> exMap = message.getExtra();
       // The callback path needs both a registered callback and a foreground app; in any other
       // case the app is relaunched, even when a callback exists.
       if (PushAdapterMi.channelSDKPushCallback != null && SysUtils.isAppOnForeground(context)) {
            HeLog.d(TAG + "onNotificationMessageClicked : " + message.toString());
            // The standard fields are written into the message's own extras map, with he-tag set
            // to "send", so an extra of the same name is overwritten.
            exMap.put("content",message.getContent());
            exMap.put("title",message.getTitle());
            exMap.put("messageId",message.getMessageId());
            exMap.put("he-tag","send");
            PushAdapterMi.channelSDKPushCallback.onNotificationMessageClicked(exMap);
        } else {
            HeLog.d(TAG + "onNotificationMessageClicked  startActivity : " + message.toString());
           Intent intent = context.getPackageManager()
                                          .getLaunchIntentForPackage(context.getApplicationInfo().packageName);

           Bundle bundle = new Bundle();

           bundle.putString("content", message.getContent());
           bundle.putString("title", message.getTitle());
           bundle.putString("messageId", message.getMessageId());

           // Extras are copied after the three standard fields, so an extra named content, title
           // or messageId replaces that value in the bundle.
           if (exMap != null && exMap.size() != 0){
               for (Map.Entry<String, String> entry : exMap.entrySet()) {
                   bundle.putString(entry.getKey(), entry.getValue());
               }
           }
           // NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP
           // finishes activities above an existing instance of the launch activity.
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

           intent.putExtras(bundle);

           context.startActivity(intent);
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        HeLog.d(TAG + "onNotificationMessageArrived : " + message.toString());
        if (PushAdapterMi.channelSDKPushCallback != null) {
            // The arrival callback is handed a new empty map, not the message's content or extras.
            Map<String,String> exMap = new HashMap<String, String>();
            PushAdapterMi.channelSDKPushCallback.onNotificationMessageArrived(exMap);
        }



    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the list is missing or too short; for
        // the accept-time command they are the start and end times.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

        // This runs after every command result, not just registration, so resultCallback can
        // receive the same registration id several times.
        String regId = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(regId) && PushAdapterMi.resultCallback != null) {
            PushAdapterMi.resultCallback.onResult(ResultCode.Success,regId);
        }

        HeLog.d(TAG + "onCommandResult : " + command + "  cmdArg1 : " + cmdArg1);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the id is stored here; the report to resultCallback happens in onCommandResult.
        if ( MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
            }
        }
        HeLog.d(TAG + "onReceiveRegisterResult : " + command);
    }
}
