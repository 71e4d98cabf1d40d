// Stand-in for the IBM MQTT client's com.ibm.mqtt.MqttPersistenceException.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(String message) {
        super(message);
    }
}
