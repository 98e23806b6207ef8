/** Stand-in for the ad SDK's GDPRListener: the user's consent answer. */
package com.boomgames.battleoflegion;

public interface GDPRListener {
    void agree();

    void disagree();
}
