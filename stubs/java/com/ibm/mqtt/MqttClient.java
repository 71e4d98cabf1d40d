// Stand-in for the IBM MQTT client (com.ibm.mqtt.MqttClient) that hands on to the Eclipse Paho
// client: the IBM address "tcp://host@port" becomes Paho's "tcp://host:port", and the Paho client
// is made at connect, when the client id is known.
package com.ibm.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Each connect builds a Paho client with the given id, clean-session and keep-alive settings, and
 * disconnect before any connect does nothing. Subscribe and publish throw
 * MqttNotConnectedException whenever that client is absent or disconnected. The handler is read at
 * each event, so one registered later still gets them; an exception from connectionLost is only
 * logged, while one from publishArrived goes back to Paho. Publish returns Paho's message id.
 */
public class MqttClient implements IMqttClient {
    private static final String TAG = "MqttClient";
    private final String serverUri;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private volatile MqttSimpleCallback callback;

    private MqttClient(String serverUri) {
        this.serverUri = serverUri;
    }

    public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException {
        int at = connSpec.lastIndexOf('@');
        if (at < 0) {
            throw new MqttException("No port in " + connSpec);
        }
        return new MqttClient(connSpec.substring(0, at) + ":" + connSpec.substring(at + 1));
    }

    @Override
    public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanStart);
        options.setKeepAliveInterval(keepAlive);
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    MqttSimpleCallback cb = callback;
                    if (cb != null) {
                        try {
                            cb.connectionLost();
                        } catch (Exception e) {
                            Log.e(TAG, "connectionLost", e);
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    MqttSimpleCallback cb = callback;
                    if (cb != null) {
                        cb.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            // The IBM interface lets disconnect throw only this kind.
            MqttPersistenceException mapped = new MqttPersistenceException(e.getMessage());
            mapped.initCause(e);
            throw mapped;
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        if (!isConnected()) {
            throw new MqttNotConnectedException("Not connected");
        }
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    @Override
    public int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        if (!isConnected()) {
            throw new MqttNotConnectedException("Not connected");
        }
        MqttMessage message = new MqttMessage(payload);
        message.setQos(qos);
        message.setRetained(retained);
        try {
            MqttDeliveryToken token = client.getTopic(topic).publish(message);
            return token.getMessageId();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }
}
