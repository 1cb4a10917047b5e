/*
 * Listener that receives lost-connection errors and incoming topic messages as text.
 */
package com.elridor.echo_sdk.mqtt;

public interface MqttResultCallback {
    void connectionLost(Throwable throwable);
    void messageArrived(String topic, String msg);
}
