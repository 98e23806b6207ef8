/** Stand-in for Umeng's UMConfigure: keeps its setting. */
package com.umeng.commonsdk;

public class UMConfigure {
    public static boolean processEvent;

    public static void setProcessEvent(boolean enable) {
        processEvent = enable;
    }
}
