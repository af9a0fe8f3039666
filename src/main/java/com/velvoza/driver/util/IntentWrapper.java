/*
 * Asks the user to exempt the app from battery optimization. If it is already exempt, only a toast
 * is shown; otherwise a dialog's positive button opens the system request screen for this package.
 */
package com.velvoza.driver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * 后台白名单：请求忽略电池优化，保证行程中持续上报位置
 */
public class IntentWrapper {

    public static void whiteListMatters(final Activity activity, String reason) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            ToastUtils.show("已允许后台运行");
            return;
        }
        // A null or empty reason falls back to the default text. Either way the message ends with
        // the request to ignore battery optimization.
        String why = TextUtils.isEmpty(reason) ? "行程中需要在后台持续上报车辆位置" : reason;
        new AlertDialog.Builder(activity)
                .setTitle("允许后台运行")
                .setMessage(why + "，请允许本应用忽略电池优化。")
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton("取消", null)
                .show();
    }
}
