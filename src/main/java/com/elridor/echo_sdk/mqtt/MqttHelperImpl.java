/*
 * Wraps one Paho MqttClient that connects to the broker in the constructor, forwards incoming
 * messages and lost connections to a MqttResultCallback, and publishes or subscribes by topic. A
 * failed connect in the constructor is only printed, so later calls can meet an unconnected client
 * and throw MqttException.
 */
package com.elridor.echo_sdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttHelperImpl implements MqttHelper{
    /**
     * The broker address can be overridden with the mqtt.broker system property, which is read
     * once when the class loads.
     */
    private static final String MQTT_URL = System.getProperty("mqtt.broker", "tcp://203.0.113.10:1883");
    /**
     * Static, so every instance in the process uses the same client id.
     */
    private static final String MQTT_ID = MqttClient.generateClientId();

    private MqttClient mqttClient;

    public MqttHelperImpl(){
        try {
            mqttClient = new MqttClient(MQTT_URL, MQTT_ID, null);
            mqttClient.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setMqttCallback(MqttResultCallback callback) throws MqttException {
        mqttClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                callback.connectionLost(throwable);
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                // The payload is passed on in its string form.
                callback.messageArrived(topic,mqttMessage.toString());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });
    }

    @Override
    public void publishMsg(String mac, String msg) throws MqttException {
        // The mac argument is used directly as the topic, and getBytes uses the platform default
        // charset. QoS 1 delivers at least once, so receivers may see duplicates.
        MqttMessage message = new MqttMessage(msg.getBytes());
        message.setQos(1);
        mqttClient.publish(mac, message);
    }

    @Override
    public void subscribePlug(String topic) throws MqttException {
        mqttClient.subscribe(topic);
    }

    @Override
    public void unsubscribePlug(String topic) throws MqttException {
        mqttClient.unsubscribe(topic);
    }

    @Override
    public void unsubscribeAllPlug(String[] plugs) throws MqttException {
        mqttClient.unsubscribe(plugs);
    }

    @Override
    public void disconnect() throws MqttException {
        if(mqttClient != null && mqttClient.isConnected()){
            mqttClient.setCallback(null);
            mqttClient.disconnect();
        }
    }
}
