/*
 * Declares what an implementer must supply: fragment switching and back-stack cleanup, purchase
 * dialog and IabHelper access, drawer refresh, recording start, sharing, playback and opening of
 * files by name, and interstitial display.
 */
package com.drabevan.screen.interfaces;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drabevan.screen.util.IabHelper;

public interface Bridge {

    void switchTo(Fragment f, boolean addToBackStack);

    void showBuyDialog();

    FragmentManager getMainSupportFragmentManager();

    IabHelper getHelper();

    void updateDrawer();

    void startRecordingExternal();

    void launchShareIntent(String fileName);

    void playVideo(String fileName);

    void openScreenshot(String fileName);

    void showInterstitial();

    void cleanBackStack();

    /**
     * Both thumbnail methods take a file name and return a Bitmap for it.
     */
    Bitmap getVideoThumbnail(String fileName);

    Bitmap getImageThumbnail(String filename);
}
