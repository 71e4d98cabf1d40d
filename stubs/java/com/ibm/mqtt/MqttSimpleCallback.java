// Stand-in for the IBM MQTT client's callback (com.ibm.mqtt.MqttSimpleCallback).
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}
