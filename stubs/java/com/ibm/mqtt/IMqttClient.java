// Stand-in for the IBM MQTT client interface (com.ibm.mqtt.IMqttClient); MqttClient implements it.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

    void disconnect() throws MqttPersistenceException;

    boolean isConnected();

    void registerSimpleHandler(MqttSimpleCallback callback);

    void subscribe(String[] topics, int[] qos) throws MqttException;

    int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;
}
