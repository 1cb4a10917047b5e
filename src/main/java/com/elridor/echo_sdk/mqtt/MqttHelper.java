/*
 * MQTT operations the client needs: register a listener, publish to a topic, subscribe and
 * unsubscribe topics, and disconnect. Each may throw MqttException.
 */
package com.elridor.echo_sdk.mqtt;

import org.eclipse.paho.client.mqttv3.MqttException;

public interface MqttHelper {

    public void setMqttCallback(MqttResultCallback callback) throws MqttException;
    public void publishMsg(String mac, String msg) throws MqttException;
    public void subscribePlug(String topic) throws MqttException;
    public void unsubscribePlug(String topic) throws MqttException;
    public void unsubscribeAllPlug(String[] plugs) throws MqttException;
    void disconnect() throws MqttException;
}
