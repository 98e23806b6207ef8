/** Stand-in for the ad SDK's BaseApplication: the Application the game's own extends. */
package com.boomgames.battleoflegion;

import android.app.Application;

public class BaseApplication extends Application {
}
