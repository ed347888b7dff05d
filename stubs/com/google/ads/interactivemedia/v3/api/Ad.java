/* Stand-in for the IMA SDK's Ad (not served here): the ad an AdEvent is about. */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();
}
