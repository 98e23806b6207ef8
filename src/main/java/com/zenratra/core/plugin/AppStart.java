package com.zenratra.core.plugin;

import com.zenratra.utils.CacheUtils;

/**
 * What the app's start leaves for the parts: the cache, set in GameApplication.onCreate.
 */
public class AppStart {
    public static CacheUtils cache;
}
