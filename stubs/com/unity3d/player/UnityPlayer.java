package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's UnityPlayer: prints each message sent to a Unity object and keeps
 * it as "method:argument" for the example and the tests to read.
 */
public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + argument + "\")");
        messages.add(method + ":" + argument);
    }
}
