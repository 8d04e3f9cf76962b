/*
 * Forwards each ad call to one ad service and returns its answer unchanged. The two fullscreen
 * queries ask the same thing: whether that service is showing an ad.
 */
package com.allatia;

import com.casee.adsdk.AdService;

/**
 * CaseeAds: the ADS_ commands map onto the ad service.
 */
public class CaseeAdManager implements AdManager
{
    /**
     * The request, ready and shown state lives in this one service for the life of the manager.
     */
    private final AdService ads = new AdService();

    @Override
    public boolean isUserDisplayingFullscreen()
    {
        return ads.isShown();
    }

    @Override
    public int requestAd()
    {
        return ads.request();
    }

    @Override
    public boolean isAdFullscreen()
    {
        return ads.isShown();
    }

    @Override
    public boolean isAdViewAnimating()
    {
        return ads.isAnimating();
    }

    @Override
    public boolean isAdReady()
    {
        return ads.isReady();
    }

    @Override
    public boolean showAd()
    {
        return ads.show();
    }

    @Override
    public boolean dismissAd()
    {
        return ads.dismiss();
    }
}
