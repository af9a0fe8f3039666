/*
 * Callback contract the location service drives to manage automatic Wi-Fi closing around location
 * success and failure.
 */
package com.velvoza.driver.location;

import android.content.Context;

public interface IWifiAutoCloseDelegate {
    void initOnServiceStarted(Context context);

    boolean isUseful(Context context);

    void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAvailable);

    void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiConnected);
}
