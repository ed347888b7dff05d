/* Stand-in for the IMA SDK's AdEvent (not served here): an ad lifecycle event, its type and its ad. */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, TAPPED, CLICKED, AD_PROGRESS, COMPLETED
    }
}
