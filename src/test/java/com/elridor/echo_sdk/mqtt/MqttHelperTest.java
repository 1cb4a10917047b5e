/*
 * Runs MqttHelperImpl against a local broker. It subscribes to a fresh topic, publishes, and waits
 * for the message to come back through the callback. Then it checks that nothing arrives after
 * unsubscribing and that publishing throws after disconnect.
 */
package com.elridor.echo_sdk.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** MqttHelperImpl called as a caller would, against the local broker (mosquitto on 127.0.0.1:1883). */
public class MqttHelperTest {
    @Test
    public void subscribePublishReceiveUnsubscribeDisconnect() throws Exception {
        // MQTT_URL is a static field read through reflection, with access checks turned off.
        Field url = MqttHelperImpl.class.getDeclaredField("MQTT_URL");
        url.setAccessible(true);
        assertEquals("tcp://127.0.0.1:1883", url.get(null));   // never the fixed default address

        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        MqttHelper mqtt = new MqttHelperImpl();
        mqtt.setMqttCallback(new MqttResultCallback() {
            public void connectionLost(Throwable t) { got.add("lost"); }
            public void messageArrived(String topic, String msg) { got.add(topic + " " + msg); }
        });
        // nanoTime makes the topic unique per run, so messages from earlier runs cannot satisfy
        // the poll.
        String topic = "ECO-7801ED59-" + System.nanoTime();
        mqtt.subscribePlug(topic);
        mqtt.publishMsg(topic, "{\"on\":1}");
        assertEquals(topic + " {\"on\":1}", got.poll(10, TimeUnit.SECONDS));

        mqtt.unsubscribePlug(topic);
        mqtt.publishMsg(topic, "{\"on\":0}");
        // Waits one second, during which nothing may arrive after the unsubscribe.
        assertNull(got.poll(1, TimeUnit.SECONDS));

        mqtt.disconnect();
        assertThrows(MqttException.class, () -> mqtt.publishMsg(topic, "{\"on\":1}"));
        // The deliberate disconnect must not report connectionLost, so the queue stays empty.
        assertNull(got.poll(500, TimeUnit.MILLISECONDS));
    }
}
