/*
 * Started service that holds the app in the foreground with an ongoing notification. It stops
 * itself when the close action is broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives as long as the service. applyNotiKeepMech creates the
 * channel, builds a notification that opens HomeActivity and promotes the service to the
 * foreground. unApplyNotiKeepMech leaves the foreground and removes that notification.
 */
package com.velvoza.driver.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velvoza.driver.R;
import com.velvoza.driver.feature.home.HomeActivity;

/**
 * 前台通知保活：服务运行期间显示通知，收到关闭广播后停止自身
 */
public class NotiService extends Service {

    /**
     * A fixed id means repeated applyNotiKeepMech calls update one notification instead of adding
     * more.
     */
    private static final int NOTI_ID = 327;
    private static final String CHANNEL_ID = "location";

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // RECEIVER_NOT_EXPORTED keeps other apps from sending the close action to this receiver.
        ContextCompat.registerReceiver(this, closeReceiver,
                new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    public void applyNotiKeepMech() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on. Creating a channel whose id already exists
            // does not reset the importance the user chose, so repeated calls are harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "行程位置上报", NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT lets a later call with request code 0 replace the stored intent's
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在上报行程位置")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTI_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTI_ID, notification);
        }
    }

    public void unApplyNotiKeepMech() {
        stopForeground(true);
    }
}
