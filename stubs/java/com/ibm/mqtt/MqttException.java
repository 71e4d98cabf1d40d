// Stand-in for the IBM MQTT client's exception (com.ibm.mqtt.MqttException); MqttClient maps the
// Eclipse Paho client's failures onto it.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(String message) {
        super(message);
    }

    static MqttException of(org.eclipse.paho.client.mqttv3.MqttException e) {
        MqttException mapped;
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) {
            mapped = new MqttPersistenceException(e.getMessage());
        } else if (e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
            mapped = new MqttNotConnectedException(e.getMessage());
        } else {
            mapped = new MqttException(e.getMessage());
        }
        mapped.initCause(e);
        return mapped;
    }
}
