package com.obnovex.library;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Plays Unity's part: with the stand-in server started and the activity created by AppTest, it calls
 * the activity's public methods named in the system property "calls" (";" between calls, " " between
 * a method and its arguments, "," inside an array argument), prints each return value, and waits for
 * the Unity messages of background answers. The steps pause, resume, back and destroy drive the
 * activity's lifecycle.
 */
public class UnityExample extends AppTest {

    @Test
    public void run() throws Exception {
        quiet();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split(" ");
            System.out.println("> " + call.trim());
            if (words[0].isEmpty()) {
                continue;
            } else if (words[0].equals("pause")) {
                controller.pause();
            } else if (words[0].equals("resume")) {
                controller.resume();
            } else if (words[0].equals("back")) {
                activity.onBackPressed();
            } else if (words[0].equals("destroy")) {
                controller.pause().stop().destroy();
            } else {
                invoke(words);
            }
            quiet();
        }
    }

    private void invoke(String[] words) throws Exception {
        for (Method method : RedRainUnityActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    args[i] = types[i] == int.class ? Integer.valueOf(word)
                            : types[i] == boolean.class ? Boolean.valueOf(word)
                            : types[i] == String[].class ? word.split(",") : word;
                }
                Object result = method.invoke(activity, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        System.out.println("  no public method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** Waits until no Unity message has come for a second (at most 10 s). */
    private void quiet() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long lastChange = System.currentTimeMillis();
        int seen = UnityPlayer.messages.size();
        while (System.currentTimeMillis() - lastChange < 1000 && System.currentTimeMillis() < end) {
            settle();
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                lastChange = System.currentTimeMillis();
            }
        }
    }
}
