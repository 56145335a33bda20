/*
 * Sends a banner-ad request to the ad service and forwards each result to the single listener
 * registered at that moment. Registering a listener starts a new request. Results that arrive with
 * no listener are dropped.
 */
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

    public void removeAdMangerLister(AdManagerListener listener) {
        // Only the current listener can unregister, so a stale listener cannot remove a newer one.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.adLoaded();
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.adClosed();
        }
    }

    @Override
    public void onFailed() {
        if (listener != null) {
            listener.adFailed();
        }
    }

    public interface AdManagerListener {
        void adLoaded();

        void adClosed();

        void adFailed();
    }
}
