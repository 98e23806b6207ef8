/** Stand-in for the ad SDK's AdBase: one ad, as the listeners are told of it. */
package com.boomgames.battleoflegion.ads.model;

public class AdBase {
    public String type;
    public String name;
    public String page;
    public String adId;
}
