/** Stand-in for the ad SDK's ExitListener: the two buttons of the exit dialog. */
package com.boomgames.battleoflegion;

public interface ExitListener {
    void onExit();

    void onNo();
}
