/*
 * Runs a background trip-tracking service: each start intent carries MQTT connection details and
 * trip identifiers, opens a fresh MQTT client and starts periodic location updates every rate
 * seconds. Each valid fix is stored, turned into a JSON message and published to the MQTT topic,
 * and broadcast locally. A daemon timer recomputes a driving route to the last station and keeps
 * the estimate text placed in each message. The server hears action 1 on the first fix and action
 * 3 once three hours pass or the service is destroyed; the response to action 3 triggers release,
 * which disconnects, stops updates and broadcasts the outcome.
 */
package com.velvoza.driver.location;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.velvoza.driver.bean.MQTTInfo;
import com.velvoza.driver.http.HttpLoader;
import com.velvoza.driver.http.common.BaseObserver;
import com.velvoza.driver.http.common.RxUtil;
import com.velvoza.driver.location.mqtt.GpsUtils;
import com.velvoza.driver.location.mqtt.SLMQTTClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LocationService extends NotiService {

    private AMapLocationClient mLocationClient;
    private SLMQTTClient slmqttClient;
    private String topic;
    private String driverId;
    private String plateNumber;
    private double lat;
    private double lng;
    private double lastStationLat;
    private double lastStationLng;
    /**
     * True until a valid fix has reported action 1; release sets it back so a later trip reports
     * its first fix again.
     */
    private boolean isFirst = true;
    /**
     * Update period in seconds, used both as the location interval and the route timer period.
     */
    private int rate = 5;
    private String desc;
    /**
     * Route estimate text from the latest successful route search, sent as the data field of every
     * message; null until one succeeds.
     */
    private String expected;
    /**
     * Stays 0 until the first valid start, which is how the timer is scheduled only once;
     * afterwards it is the time in milliseconds at which the trip is ended.
     */
    private long deadline = 0;
    /**
     * Set once the trip has been ended and resources freed, so neither the deadline check nor
     * onDestroy sends action 3 a second time.
     */
    private boolean isRelease = false;
    private String serviceNumberId;
    // wifi 关闭
    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    /**
     * Set only when the delegate reports itself useful at start; it gates every later delegate
     * callback.
     */
    private boolean mIsWifiCloseable = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        applyNotiKeepMech();

        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }

        // A sticky restart delivers a null intent, and without MQTT details there is nothing to
        // publish to, so updates are stopped while the service stays started.
        if (intent == null) {
            stopLocation();
        } else {
            MQTTInfo info = intent.getParcelableExtra("MQTTInfo");
            if (info == null) {
                stopLocation();
            } else {
                driverId = intent.getStringExtra("driverId");
                plateNumber = intent.getStringExtra("plateNumber");
                serviceNumberId = intent.getStringExtra("serviceNumberId");
                lastStationLat = intent.getDoubleExtra("lastStationLat", 0);
                lastStationLng = intent.getDoubleExtra("lastStationLng", 0);
                Timber.d("司机ID："+driverId+"  车牌号："+plateNumber +" serviceNumberId:"+serviceNumberId);
                Timber.d("终点经纬度："+lastStationLat+","+lastStationLng);
                Timber.e("动态设置的定位时间间隔：%s", info);
                topic = info.getTopic();
                String scheme = info.getSsl() ? "ssl://" : "tcp://";
                String addr = scheme + info.getUrl() + ":" + info.getPort();
                // Each valid start replaces the client, so the old connection is closed first
                // rather than left open.
                if (slmqttClient != null) slmqttClient.disConnect();
                slmqttClient = new SLMQTTClient(getApplicationContext(), addr, info.getUsername(), info.getPassword(), info.getClientId());
                rate = info.getRate();
                startLocation();
                // A Timer accepts a task only once, so the route task is scheduled only on the
                // first valid start; with rate 5 it first runs after 5000 ms and then every 5000
                // ms.
                if (deadline == 0) timer.schedule(task, rate * 1000L, rate * 1000L);
                // Every valid start pushes the deadline to now plus 10,800,000 ms, three hours,
                // and clears isRelease so the new trip can be ended again.
                deadline = System.currentTimeMillis() + 3 * 60 * 60 * 1000;
                isRelease = false;
                Timber.d("current = %s deadline = %s",System.currentTimeMillis(),deadline);
                Timber.d(getClass().getName());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer cannot be restarted after cancel, which matches the service instance ending
        // here.
        timer.cancel();
        // Status 3 ends the trip; its response callback triggers release. A trip the deadline
        // already released is not ended again.
        if (!isRelease) updateStatus(3);
    }

    void startLocation() {
        // Stopping first lets a second start apply the new interval to an already running client.
        stopLocation();
        // 初始化定位
        if (mLocationClient == null) {
            // The client is built once and reused; if building it throws, no updates start and no
            // fix will ever arrive.
            try {
                mLocationClient = new AMapLocationClient(getApplicationContext());
            } catch (Exception e){
                Timber.e(e);
                return;
            }
        }
        // 设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
        // 初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为 Hight_Accuracy 高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Cached fixes are turned off so each published point is fresh.
        mLocationOption.setLocationCacheEnable(false);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(rate * 1000);
        // 设置是否优先返回 GPS 定位结果
        mLocationOption.setGpsFirst(true);
        // 设置是否使用传感器
        mLocationOption.setSensorEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A non-positive latitude or longitude, as in a failed fix reporting zeros, is neither
            // stored nor published; only the Wi-Fi delegate hears of a failure with a non-zero
            // error code.
            if (aMapLocation.getLatitude() <= 0 || aMapLocation.getLongitude() <= 0) {
                if (mIsWifiCloseable && aMapLocation.getErrorCode() != 0) {
                    mWifiAutoCloseDelegate.onLocateFail(getApplicationContext(), aMapLocation.getErrorCode(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), NetUtil.getInstance().isWifiCon(getApplicationContext()));
                }
                return;
            }
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            desc = aMapLocation.getDescription();
            String message = transform(aMapLocation);
            // The first valid fix reports action 1 with this fix's coordinates and description,
            // which were stored just above.
            if (isFirst) {
                updateStatus(1);
            }

            sendLocationBroadcast(aMapLocation);
            slmqttClient.publishMessage(topic, message);
            isFirst = false;

            // The deadline is checked only when a fix arrives, so a trip ends on the first valid
            // fix after three hours.
            if (!isRelease && System.currentTimeMillis() > deadline) {
                updateStatus(3);
            }

            // 是否需要自动关闭 wifi 和网络
            if (!mIsWifiCloseable) {
                return;
            }

            if (aMapLocation.getErrorCode() == 0) {
                mWifiAutoCloseDelegate.onLocateSuccess(getApplicationContext(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), NetUtil.getInstance().isMobileAva(getApplicationContext()));
            } else {
                mWifiAutoCloseDelegate.onLocateFail(getApplicationContext(), aMapLocation.getErrorCode(), PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()), NetUtil.getInstance().isWifiCon(getApplicationContext()));
            }
        }

        private void sendLocationBroadcast(AMapLocation aMapLocation) {
            Intent intent = new Intent("location_in_background");
            intent.putExtra("AMapLocation", aMapLocation);
            sendBroadcast(intent);
        }
    };

    /**
     * One object reused for every message: each call overwrites the same keys before serializing,
     * so no stale key survives between fixes.
     */
    JSONObject busLocation = new JSONObject();

    private String transform(AMapLocation location) {
        try {
            busLocation.put("time", location.getTime());
            // wgs84
            double[] res = GpsUtils.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
            busLocation.put("lat", res[0]);
            busLocation.put("lng", res[1]);

            busLocation.put("height", (float) location.getAltitude());
            //速度转化
            busLocation.put("gps_speed", location.getSpeed() * 3.6f);
            //角度转化为gps角度
            busLocation.put("direction", 360.0f - location.getBearing());
            busLocation.put("driverId", driverId);
            busLocation.put("plat_no", plateNumber);
            busLocation.put("type", "status");
            busLocation.put("data", expected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return busLocation.toString();
    }

    /**
     * Posts the action code with the service number and the last stored position and description;
     * whatever the outcome, the callbacks clear isFirst, and action 3 triggers release with the
     * success flag.
     */
    private void updateStatus(final int status) {
        HashMap<String, Object> data = new HashMap<>(5);
        data.put("action", status);
        data.put("serviceNumberId", serviceNumberId);
        data.put("lng", lng);
        data.put("lat", lat);
        data.put("location", desc);
        HttpLoader.getDriverApiService().status(data).compose(RxUtil.rxSchedulerHelper()).subscribe(new BaseObserver<String>() {

            @Override
            public void onSuccess(String o) {
                if (status == 3) {
                    release(true);
                }
                isFirst = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (status == 3) {
                    release(false);
                }
                isFirst = false;
            }
        });
    }

    /**
     * Marks the trip done first so the listener and onDestroy skip further action 3 calls, then
     * tells listeners whether the final status call succeeded before tearing down MQTT, the
     * notification mechanism and updates.
     */
    private void release(boolean isSuccess) {
        Timber.e("释放资源...");
        isFirst = true;
        isRelease = true;

        // 发送通知
        Intent intent = new Intent("location_in_background_status");
        intent.putExtra("isSuccess", isSuccess);
        sendBroadcast(intent);

        if (slmqttClient != null) {
            try {
                slmqttClient.disConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unApplyNotiKeepMech();
        stopLocation();
        sendBroadcast(Utils.getCloseBrodecastIntent());

        // Returns the shared status holder to its initial state so the next trip starts clean.
        LocationStatusManager.getInstance().resetToInit(getApplicationContext());
        Timber.e("LocationService stop！！");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Timber.d("意外退出了.....");
    }

    /**
     * Runs asynchronously; the listener only writes expected, which the next transform call picks
     * up.
     */
    private void calculateDriveRouteAsyn(RouteSearch.FromAndTo fromAndTo, ArrayList<LatLonPoint> passedByPoints) {
        RouteSearch mRouteSearch = null;
        // 初始化routeSearch 对象
        try {
            mRouteSearch = new RouteSearch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Only error code 1000 updates the estimate, from the first returned path; any
                // other code keeps the previous text.
                if (errorCode == 1000) {
                    // 预估剩余路程和耗时
                    DrivePath drivePath = result.getPaths().get(0);
                    float distance = drivePath.getDistance();
                    long duration = drivePath.getDuration();
                    // Distance is divided by 1000, so 12500 shows as 12.5, and seconds are scaled
                    // to milliseconds for formatting with day, hour and minute units.
                    expected = String.format("预估路程%s公里，预计耗时%s", distance / 1000, millis2FitTimeSpan(duration * 1000, 3));
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }

        });
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, 0, passedByPoints, null, null);
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread; with no last station given (either coordinate 0) no route
            // is searched, and before any valid fix the start point is 0,0.
            if (lastStationLat != 0 && lastStationLng != 0) {
                LatLonPoint start = new LatLonPoint(lat, lng);
                LatLonPoint end = new LatLonPoint(lastStationLat, lastStationLng);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
                calculateDriveRouteAsyn(fromAndTo, null);
            }
        }
    };

    /**
     * A daemon thread, so a pending task does not keep the process alive.
     */
    private Timer timer = new Timer(true);

    /**
     * Splits millis into at most precision units, largest first, skipping units that are zero;
     * precision above 5 is clamped and zero or below returns null. With precision 3, 5,430,000 ms
     * gives 1小时30分钟, since the remaining 30,000 ms falls below a minute and is dropped.
     */
    public String millis2FitTimeSpan(long millis, int precision) {
        if (precision <= 0)
            return null;
        precision = Math.min(precision, 5);
        String[] units = {"天", "小时", "分钟", "秒", "毫秒"};
        if (millis == 0)
            return "0" + units[precision - 1];
        StringBuilder sb = new StringBuilder();
        if (millis < 0) {
            sb.append("-");
            millis = -millis;
        }
        // Milliseconds per day, hour, minute, second and millisecond, aligned index by index with
        // units.
        int[] unitLen = {86400000, 3600000, 60000, 1000, 1};
        for (int i = 0; i < precision; i++) {
            if (millis >= unitLen[i]) {
                long mode = millis / unitLen[i];
                millis -= mode * unitLen[i];
                sb.append(mode).append(units[i]);
            }
        }
        // A span below the smallest unit is shown as zero of it, like zero itself.
        return sb.length() == 0 ? "0" + units[precision - 1] : sb.toString();
    }
}
