// Stand-in for the IBM MQTT client's com.ibm.mqtt.MqttNotConnectedException.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException(String message) {
        super(message);
    }
}
