/*
 * Process-wide singleton over the private location_status preferences file. resetToInit removes
 * every key and commits with apply, so the write to disk is asynchronous, but reads in the same
 * process see the cleared state at once.
 */
package com.velvoza.driver.location;

import android.content.Context;

/**
 * 定位状态的存储
 */
public class LocationStatusManager {

    private static final String PREFERENCES = "location_status";
    private static final LocationStatusManager INSTANCE = new LocationStatusManager();

    public static LocationStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * 清除保存的定位状态，回到初始状态
     */
    public void resetToInit(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
