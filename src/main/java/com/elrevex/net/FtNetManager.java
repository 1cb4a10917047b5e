/*
 * Binds one UDP socket at construction and starts a daemon thread that receives forever. Each
 * packet of at least 408 bytes is parsed into a DvsSearchRespond and stored. The list is the only
 * shared state: the listener thread writes it and GetSmartDevices copies it, both under the list's
 * own lock. If the bind fails, the constructor returns early, no thread starts, and the list stays
 * empty.
 */
package com.elrevex.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the Ft plugs' search announcements on the LAN. It sends nothing; GetSmartDevices
 * returns what has been heard so far, one entry per MAC address.
 */
public class FtNetManager {
	private static final String logTag = "FtNetManager";
	private final List<FtSmartDefine.DvsSearchRespond> devices = new ArrayList<FtSmartDefine.DvsSearchRespond>();
	private DatagramSocket socket = null;

	public FtNetManager() {
		try {
			socket = new DatagramSocket(null);
			// Address reuse must be set before binding, which is why the socket is created unbound
			// with null.
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			socket.bind(new InetSocketAddress(FtSmartDefine.SMARTCTRL_BROADCAST_PORT));
		} catch (IOException e) {
			Log.d(logTag, "bind failed: " + e);
			return;
		}
		Thread listener = new Thread(new Runnable() {
			@Override
			public void run() {
				// One buffer serves every packet, so bytes past a shorter packet's end are left
				// over from an earlier one.
				byte[] data = new byte[1024];
				while (true) {
					DatagramPacket packet = new DatagramPacket(data, data.length);
					try {
						socket.receive(packet);
					} catch (IOException e) {
						Log.d(logTag, "receive failed: " + e);
						// A receive error ends the thread for good, and later announcements are no
						// longer heard.
						return;
					}
					if (packet.getLength() < 408)
						continue;
					FtSmartDefine.DvsSearchRespond respond = new FtSmartDefine.DvsSearchRespond();
					respond.ParseBytes(data);
					synchronized (devices) {
						int i = 0;
						// Linear search by mac_addr. A repeat replaces the older entry in place,
						// so the list keeps first-heard order.
						while (i < devices.size() && !devices.get(i).mac_addr.equals(respond.mac_addr))
							i++;
						if (i < devices.size())
							devices.set(i, respond);
						else
							devices.add(respond);
					}
				}
			}
		});
		// Daemon, so this endless loop does not keep the JVM alive.
		listener.setDaemon(true);
		listener.start();
	}

	public List<FtSmartDefine.DvsSearchRespond> GetSmartDevices() {
		synchronized (devices) {
			// Returns a copy so callers can iterate while the listener keeps adding entries.
			return new ArrayList<FtSmartDefine.DvsSearchRespond>(devices);
		}
	}
}
