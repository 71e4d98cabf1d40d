// Stand-in for the IBM MQTT client's persistence interface (com.ibm.mqtt.MqttPersistence); the
// caller passes none and MqttClient keeps its state in memory.
package com.ibm.mqtt;

public interface MqttPersistence {
}
