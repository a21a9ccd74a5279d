// Stand-in for the Unity engine's player: there is no engine here. UnitySendMessage prints each
// message and queues it, so a host example or a test can take them in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as "object.method: message". */
    public static final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
