/** Stand-in for the ad SDK's TaskActiveListener: a reward for a finished task. */
package com.boomgames.battleoflegion;

import android.content.Context;

public interface TaskActiveListener {
    void onReward(Context context, int value);
}
