/*
 * Shows toasts with the application context, so no activity is needed. Text toasts are always
 * short; resource toasts take the caller's Toast duration.
 */
package com.velvoza.driver.util;

import android.widget.Toast;

import com.velvoza.driver.DriverApplication;

public class ToastUtils {

    public static void show(CharSequence text) {
        Toast.makeText(DriverApplication.Companion.context(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId, int duration) {
        Toast.makeText(DriverApplication.Companion.context(), resId, duration).show();
    }
}
