package com.cybeto.blog.helper;

import adservice.BannerAds;

/**
 * Asks the ad service for a banner and hands its answers to the listener.
 */
public class AdManager implements BannerAds.Listener {

    private AdManagerListener listener;

    public void setAdMangerLister(AdManagerListener listener) {
        this.listener = listener;
        BannerAds.request(this);
    }

    @Override
    public void onLoaded() {
        listener.adLoaded();
    }

    @Override
    public void onClosed() {
        listener.adClosed();
    }

    @Override
    public void onFailed() {
        listener.adFailed();
    }

    public interface AdManagerListener {
        void adLoaded();

        void adClosed();

        void adFailed();
    }
}
