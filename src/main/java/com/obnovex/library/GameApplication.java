/*
 * Application subclass that, after the base setup in super.onCreate, registers the app with
 * YFAuthAgent and stores a CacheUtils instance for this context in AppStart.cache.
 */
package com.obnovex.library;

import android.content.Context;

import com.boomgames.battleoflegion.BaseApplication;
import com.zenratra.core.plugin.AppStart;
import com.zenratra.utils.CacheUtils;
import com.zenratra.auth.YFAuthAgent;

public class GameApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        YFAuthAgent.onApploctionCreated(this);
        AppStart.cache = CacheUtils.get(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
   }
}
