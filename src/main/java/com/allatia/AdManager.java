package com.allatia;

/**
 * An ad module (Mobclix or CaseeAds), loaded by class name; the ADS_ commands reach it.
 */
public interface AdManager
{
    /**
     * True while the user is viewing a full-screen ad. CaseeAdManager gives the same answer here
     * as for isAdFullscreen.
     */
    boolean isUserDisplayingFullscreen();

    //returns the number of the new request
    int requestAd();

    boolean isAdFullscreen();

    boolean isAdViewAnimating();

    boolean isAdReady();

    //false when no ad is ready
    boolean showAd();

    //false when no ad is shown
    boolean dismissAd();
}
