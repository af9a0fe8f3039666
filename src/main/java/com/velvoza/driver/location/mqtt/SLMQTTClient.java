/*
 * Publishes strings to an MQTT broker through the synchronous Paho client, with every network call
 * queued on one single-thread executor. The constructor queues the connect, so later publish and
 * disconnect tasks run after it and see the client it set. A publish made while the client is
 * absent or disconnected is dropped silently.
 */
package com.velvoza.driver.location.mqtt;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import timber.log.Timber;

/**
 * MQTT 发布客户端：连接、发布和断开都在同一个后台线程上依次执行
 */
public class SLMQTTClient {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MqttClient client;

    public SLMQTTClient(Context context, String serverUri, String userName, String password, String clientId) {
        executor.execute(() -> {
            try {
                // An empty clientId gets a generated id, and MemoryPersistence keeps in-flight QoS
                // 1 state only in memory.
                client = new MqttClient(serverUri, TextUtils.isEmpty(clientId) ? MqttClient.generateClientId() : clientId,
                        new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setAutomaticReconnect(true);
                // A clean session means the broker keeps no state between connections. Automatic
                // reconnect restores the link after a loss, once the first connect has succeeded.
                options.setCleanSession(true);
                if (!TextUtils.isEmpty(userName)) options.setUserName(userName);
                if (password != null) options.setPassword(password.toCharArray());
                client.connect(options);
            } catch (MqttException e) {
                Timber.e(e, "MQTT 连接失败");
            }
        });
    }

    public void publishMessage(String topic, String message) {
        executor.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    // QoS 1 and not retained: the broker gets each message at least once and keeps
                    // none for later subscribers.
                    client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
                }
            } catch (MqttException e) {
                Timber.e(e, "MQTT 发布失败");
            }
        });
    }

    public void disConnect() {
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            try {
                if (client != null && client.isConnected()) client.disconnect();
            } catch (MqttException e) {
                Timber.e(e, "MQTT 断开失败");
            }
        });
        // shutdown still runs the queued disconnect, but any execute call after it is rejected, so
        // disConnect must be the last call.
        executor.shutdown();
    }
}
