package com.drabevan.screen.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.drabevan.screen.R;

import adcore.AdSource;

import admobad.AdmobAdSource;

import app.recording.PanelSettings;

import applovinad.ApplovinAdSource;

import core.AppPrefs;

/**
 * Shows the main screen's native ad in a container, from the engine that remote config names.
 */
public final class MainNativeAd {

    static final String ENGINE_ADMOB = "admob";
    static final String ENGINE_APPLOVIN = "applovin";

    private MainNativeAd() {
    }

    /**
     * Loads the ad and binds it into the container once it arrives. Pro users, users with the ad switched off and
     * an engine other than AdMob or AppLovin get an empty, hidden container.
     */
    public static void show(Activity activity, ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        if (PanelSettings.isPro() || !AppPrefs.isShowMainNativeAd()) {
            return;
        }
        String engine = AppPrefs.getAdsEngine();
        if (ENGINE_ADMOB.equals(engine)) {
            AdSource source = new AdmobAdSource(activity);
            source.load(ad -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The ad view goes into the container first: the configurator caps the height of its layout params.
                NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                        .inflate(R.layout.main_native_ad_admob, container, false);
                container.removeAllViews();
                container.addView(adView);
                new com.drabevan.screen.ads.admob.MainNativeAdConfigurator(adView).configure(source, ad);
                container.setVisibility(View.VISIBLE);
            });
        } else if (ENGINE_APPLOVIN.equals(engine)) {
            AdSource source = new ApplovinAdSource(activity);
            source.load(ad -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The configurator renders the ad view into the container itself.
                View adView = LayoutInflater.from(activity).inflate(R.layout.main_native_ad_applovin, container, false);
                new com.drabevan.screen.ads.applovin.MainNativeAdConfigurator(adView, container).configure(source, ad);
                container.setVisibility(View.VISIBLE);
            });
        }
    }
}
