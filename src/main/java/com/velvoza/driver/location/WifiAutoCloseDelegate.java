package com.velvoza.driver.location;

import android.content.Context;

import timber.log.Timber;

/**
 * Apps may no longer switch wifi on or off (WifiManager.setWifiEnabled does nothing for apps that
 * target Android 10 or later), so wifi handling never applies and a fix only gets logged.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    /**
     * Nothing to prepare, since no wifi state is ever changed.
     */
    @Override
    public void initOnServiceStarted(Context context) {
    }

    @Override
    public boolean isUseful(Context context) {
        // Always false, matching the empty initOnServiceStarted.
        return false;
    }

    @Override
    public void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAvailable) {
        // Timber prints nothing unless a tree is planted.
        Timber.d("定位成功 screenOn=%s mobile=%s", isScreenOn, isMobileAvailable);
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiConnected) {
        Timber.d("定位失败 %s screenOn=%s wifi=%s", errorCode, isScreenOn, isWifiConnected);
    }
}
