/*
 * Keeps a shared list of smart plugs found by UDP broadcast and talks to each over up to three UDP
 * routes: the plug's LAN address, a relay address learned from the server, and the server itself.
 * Commands and heartbeats are serialized into PacketWrapper entries on outgoingPackets, which
 * UdpSender drains onto one socket bound to port 9090. UdpReceiver parses every datagram on that
 * socket into incomingPackets, and CommandProcessor drains those, updating device records and
 * pending commands and posting Bundles to the Handler. Per-route unanswered counters on each
 * device decide which routes a packet is copied to. Timers drive heartbeats, command retries and a
 * server name check, and the constructor must run first since it creates the socket and starts
 * every thread and timer.
 */
package com.elbenor.KabNetManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import R.DeviceStore;
import app.api.ByteUtils;
import app.api.TimeUtils;

public class NetController {
    static String myInfoTag = "Myinfo";
    static String netTag = "NetMyinfo";
    static String lanTag = "LANNetMyinfo";
    public Context context;
    /**
     * Send queue of PacketWrapper entries: producers append at the end and UdpSender removes from
     * index 0, so packets leave in the order they were queued. The same wrapper object may be
     * queued several times to send it repeatedly.
     */
    public List outgoingPackets = Collections.synchronizedList(new ArrayList());
    /**
     * Receive queue filled by UdpReceiver and drained from index 0 by CommandProcessor; each entry
     * carries the sender's address and the already parsed MessageCodec.
     */
    public List incomingPackets = Collections.synchronizedList(new ArrayList());
    /**
     * Shared by the LAN search thread, the command processor, the heartbeat timer and callers.
     * Copy-on-write lets them iterate while others add, but the DeviceConfig objects inside are
     * changed in place by several threads.
     */
    public List devices = new CopyOnWriteArrayList();
    /**
     * SessionInfo records of commands still waiting for a reply; every access in this class holds
     * the list's own monitor, because sendCmd, the command processor and the retry timer all
     * change it.
     */
    public List pendingCommands = new ArrayList();
    public Handler handler;
    DatagramSocket socket = null;
    LanSearchTask lanSearcher = null;
    UdpSender sender = null;
    UdpReceiver receiver = null;
    CommandProcessor processor = null;
    Thread processorThread = null;
    Timer heartbeatTimer = null;
    Timer commandTimer = null;
    Timer serverCheckTimer = null;
    /**
     * Written by ServerCheckTask every five seconds and read by UdpSender to hold back packets
     * addressed to the cloud host; false until the first check succeeds.
     */
    boolean serverReachable = false;

    public NetController(Context context_, Handler netHandler_) {
        context = context_;
        handler = netHandler_;
        // The order matters: the shared socket and its threads come up before the LAN search can
        // add devices, and the retry timer starts last.
        createDefaultDevice();
        startInternet();
        startLanSearch();
        startCommandTimer();
    }

    // Builds a sample device entry; it is not added to the device list
    public void createDefaultDevice() {
        KabNetDefine.DeviceConfig targetDevice = new KabNetDefine.DeviceConfig();
        targetDevice.ecoId = 0x1ED59;
        targetDevice.deviceIdText = "ECO-7801ED59";
        targetDevice.serverHost = "203.0.113.20";
        targetDevice.serverPort = 1810;
        targetDevice.relayHost = "";
        targetDevice.relayPort = 0;
        targetDevice.serialNumber = "demo_user";
        targetDevice.pass = "PASSWORD_PLACEHOLDER";
        targetDevice.deviceName = "ED59 offline";
    }

    public void startCommandTimer() {
        commandTimer = new Timer();
        // Ticks once a second starting at once; CommandTimeoutTask counts these ticks per pending
        // command, so its retry and give-up steps are in seconds.
        commandTimer.schedule(new CommandTimeoutTask(handler), 0, 1000);
        Log.d(netTag, "AutomaticRepeatCommandInitialize");
    }

    /**
     * Creates the UDP socket on port 9090 that the sender, receiver and command processor all
     * share, then starts the three worker threads and the heartbeat and server-check timers. If a
     * socket step throws SocketException nothing after it starts, so queued packets are never sent
     * while the LAN search and retry timer still run.
     */
    public void startInternet() {
        try {
            socket = new DatagramSocket(null);
            // Address reuse has to be set before bind, which is why the socket is created unbound
            // and then bound explicitly.
            socket.setReuseAddress(true);
            InetSocketAddress socketAddress = new InetSocketAddress(9090);
            socket.bind(socketAddress);
            // The one-second receive timeout wakes UdpReceiver regularly so its loop rechecks its
            // running flag instead of blocking forever.
            socket.setSoTimeout(1000);

            sender = new UdpSender(socket);
            new Thread(sender).start();

            receiver = new UdpReceiver(socket);
            new Thread(receiver).start();

            processor = new CommandProcessor(socket, handler);
            processorThread = new Thread(processor);
            processorThread.start();

            heartbeatTimer = new Timer();
            // Runs every second from now, but only queues state requests on some ticks; see
            // HeartbeatTask.run.
            heartbeatTimer.schedule(new HeartbeatTask(), 0, 1000);

            serverCheckTimer = new Timer();
            // Resolves the cloud host name every five seconds so serverReachable follows name
            // resolution.
            serverCheckTimer.schedule(new ServerCheckTask(), 0, 5000);

            Log.d(netTag, "InternetInitialize OK");
        } catch (SocketException e) {
            Log.d(netTag, "InternetInitialize ERR");
        }
    }

    /**
     * Listens on its own socket on port 10228, separate from the port 9090 socket used for
     * commands.
     */
    public void startLanSearch() {
        lanSearcher = new LanSearchTask(handler);
        new Thread(lanSearcher).start();
    }

    // Commands that expect a reply are kept for retry, then the packets are sent
    public boolean sendCmd(int ecoId, int subCommand, Bundle extras) {
        Log.i(netTag, "    ");
        Log.d(netTag, "SendCmd -----------------------   ");

        // The low 32 bits of the millisecond clock become the sequence; retries reuse it, and
        // CommandProcessor matches replies on this value together with the device id, so a reply
        // to any retry settles the same pending entry.
        int nowTime = (int) (System.currentTimeMillis());
        KabNetDefine.SessionInfo pendingTask = new KabNetDefine.SessionInfo();
        pendingTask.ecoId = ecoId;
        pendingTask.subCommand = subCommand;
        // The Bundle is kept by reference and read again on every retry, so a caller changing it
        // after sendCmd changes what later retries send.
        pendingTask.extras = extras;
        pendingTask.sequence = nowTime;
        // Only these sub-commands are tracked; any other, for example 118, 120, 121 or 131, is
        // sent once with no retry and no timeout message.
        switch (subCommand) {
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 115:
            case 116:
            case 117:
            case 130:
                // Added before the packets are built, so a reply that arrives very quickly still
                // finds the entry.
                synchronized (pendingCommands) {
                    pendingCommands.add(pendingTask);
                }
                break;
        }
        // Packets are built whether or not the device is known; with no matching ecoId nothing is
        // queued, and a tracked entry then reaches the 50-second timeout. sendCmd returns true in
        // either case.
        buildCommandPackets(ecoId, subCommand, extras, nowTime);
        return true;
    }

    // Queues the command for the device with the given id on its local, second and server addresses
    public boolean buildCommandPackets(int ecoId, int subCommand, Bundle extras, int sequence) {
        KabNetDefine.DeviceConfig dev;
        // Every device whose ecoId matches gets its own set of packets; the iterator is a
        // snapshot, so a device added meanwhile is skipped until the next call.
        Iterator i = devices.iterator();
        while (i.hasNext()) {
            dev = (KabNetDefine.DeviceConfig) i.next();
            if (dev.ecoId != ecoId) continue;
            Log.d(netTag, String.format("SendCmd2 EcoID=%X(%d)  Cmd=%d %s:%d(%d)  %s:%d(%d)  %s:%d(%d) TimeMark=%d Key=%d",
                    ecoId, ecoId, subCommand,
                    dev.lanHost, dev.lanPort, dev.lanUnanswered,
                    dev.relayHost, dev.relayPort, dev.relayUnanswered,
                    dev.serverHost, dev.serverPort, dev.serverUnanswered,
                    sequence, dev.key
            ));
            KabNetDefine.MessageCodec cmd = new KabNetDefine.MessageCodec();
            KabNetDefine.PacketWrapper lanPacket = new KabNetDefine.PacketWrapper();
            KabNetDefine.PacketWrapper relayPacket = new KabNetDefine.PacketWrapper();
            KabNetDefine.PacketWrapper serverPacket = new KabNetDefine.PacketWrapper();
            Random rand = new Random();
            cmd.sequence = sequence;
            cmd.ecoId = dev.ecoId;
            cmd.serialNumber = dev.serialNumber;
            cmd.pass = dev.pass;
            cmd.key = dev.key;
            cmd.minute = 0x12345678;
            cmd.subCommand = subCommand;
            // extras is only read for the sub-commands below, so a null Bundle is fine for any
            // other sub-command; with one of these, a missing key gives 0 or null from the Bundle
            // getters.
            switch (subCommand)  // fill user parameter
            {
                case 109:
                case 110:
                case 111:
                    cmd.subRecord = (KabNetDefine.SubRecord) extras.getSerializable("OneTask");
                    break;
                case 106:
                    cmd.outState = extras.getInt("ds_OutState");
                    cmd.dimValue = extras.getInt("ds_DimmableValue");
                    break;
                case 131:
                    cmd.beginDay = extras.getInt("begin");
                    cmd.endDay = extras.getInt("end");
                    break;
                case 118:
                    cmd.timeZoneOffset = extras.getInt("TimeZoneOff");
                    cmd.setupDeviceName = extras.getString("DeviceName");
                    cmd.wifiSsid = extras.getString("WiFiSSID");
                    cmd.wifiPassword = extras.getString("WiFiPass");
                    cmd.setupDstSetting = extras.getInt("DstSetting");
                    break;
                case 115:   // set NewName
                    cmd.deviceName = extras.getString("NewName");
                    break;
                case 117:
                    cmd.dstSetting = extras.getInt("DstSetting");
                    break;
                case 120:  // set sunrise
                    cmd.dayCounter = (KabNetDefine.DayCounter) extras.getSerializable("sunriseDate");
                    break;
                case 121:  // set sunset
                    cmd.dayCounter = (KabNetDefine.DayCounter) extras.getSerializable("sunsetDate");
                    break;
            }
            // Both counters go up before sending and are cleared only when CommandProcessor sees a
            // reply, so they count consecutive unanswered sends per route.
            dev.relayUnanswered++;
            dev.lanUnanswered++;
            lanPacket.host = dev.lanHost;
            lanPacket.port = dev.lanPort;
            cmd.command = 23;
            // toBytes is called right after each command code is set, so each payload keeps its
            // own code even though the same cmd object is reused for the relay and server copies.
            lanPacket.payload = cmd.toBytes();
            // The same LAN wrapper is queued four times, so four identical datagrams go out back
            // to back; UdpSender skips it while lanHost is empty and lanPort is 0.
            outgoingPackets.add(lanPacket);
            outgoingPackets.add(lanPacket);
            outgoingPackets.add(lanPacket);
            outgoingPackets.add(lanPacket);

            // lanUnanswered was just incremented, so this holds whenever it started at zero or
            // above and a relay copy is queued each time; UdpSender drops it until a 105 message
            // from the server has filled relayHost and relayPort.
            if (dev.lanUnanswered > 0) {
                relayPacket.host = dev.relayHost;
                relayPacket.port = dev.relayPort;
                cmd.command = 22;
                relayPacket.payload = cmd.toBytes();
                outgoingPackets.add(relayPacket);
                outgoingPackets.add(relayPacket);
            }

            // The server is tried only after a run of failures on both local routes: with no
            // replies at all both counters reach 11 on the eleventh send, which passes both tests.
            // A relay reply (22) resets relayUnanswered and keeps the server out.
            if ((dev.lanUnanswered > 5) & (dev.relayUnanswered > 10)) {
                serverPacket.host = dev.serverHost;
                serverPacket.port = dev.serverPort;
                cmd.command = 102;
                serverPacket.payload = cmd.toBytes();
                outgoingPackets.add(serverPacket);
                dev.serverUnanswered++;
            }
        }
        // Returns false in every case; sendCmd does not look at the result.
        return false;
    }

    /**
     * Entries with key 0 are rejected. For an ecoId already present only deviceName is copied, so
     * addresses, key and counters of the existing entry stay as they were, and every entry with
     * that ecoId is renamed if there are duplicates.
     */
    public void addOrUpdateDevice(KabNetDefine.DeviceConfig inDev) {
        int newDev = 1;
        if (inDev.key == 0) {
            Log.d(myInfoTag, "----- old no add  ------------------ ");
            return;
        }
        KabNetDefine.DeviceConfig dev;
        Iterator i = devices.iterator();
        while (i.hasNext()) {
            dev = (KabNetDefine.DeviceConfig) i.next();
            if (dev.ecoId == inDev.ecoId) {
                dev.deviceName = inDev.deviceName;
                newDev = 0;
            }
        }
        if (newDev == 1) devices.add(inDev);
    }

    /**
     * Returns detached copies so callers can read device fields without racing the worker threads
     * that change the live objects. Only entries with online == 1 are returned, enabled comes from
     * DeviceStore rather than the live record, and localState is not set here.
     */
    public List getOnlineDevices() {
        List returnDevices = new ArrayList();
        synchronized (devices) {
            for (KabNetDefine.DeviceConfig device: (List<KabNetDefine.DeviceConfig>)devices) {
                KabNetDefine.DeviceConfig tempDevice = new KabNetDefine.DeviceConfig();
                tempDevice.idA = device.idA;
                tempDevice.idB = device.idB;
                tempDevice.lanHost = device.lanHost;
                tempDevice.lanPort = device.lanPort;
                tempDevice.lanUnanswered = device.lanUnanswered;
                tempDevice.relayHost = device.relayHost;
                tempDevice.relayPort = device.relayPort;
                tempDevice.relayUnanswered = device.relayUnanswered;
                tempDevice.serverHost = device.serverHost;
                tempDevice.serverPort = device.serverPort;
                tempDevice.serverUnanswered = device.serverUnanswered;
                tempDevice.outState = device.outState;
                tempDevice.dimValue = device.dimValue;
                tempDevice.flagC = device.flagC;
                tempDevice.flagD = device.flagD;
                tempDevice.stamp = device.stamp;
                tempDevice.valueA = device.valueA;
                tempDevice.dstSetting = device.dstSetting;
                tempDevice.textA = device.textA;
                tempDevice.ecoId = device.ecoId;
                tempDevice.deviceIdText = device.deviceIdText;
                tempDevice.serialNumber = device.serialNumber;
                tempDevice.codeB = device.codeB;
                tempDevice.firmwareVersion = device.firmwareVersion;
                tempDevice.versionText = device.versionText;
                tempDevice.deviceName = device.deviceName;
                tempDevice.pass = device.pass;
                tempDevice.key = device.key;
                tempDevice.online = device.online;
                tempDevice.enabled = DeviceStore.getInstance().isEnabled(tempDevice.deviceIdText);
                tempDevice.rawPower = device.rawPower;
                tempDevice.rawCurrent = device.rawCurrent;
                tempDevice.rawVoltage = device.rawVoltage;
                tempDevice.powerScale = device.powerScale;
                tempDevice.currentScale = device.currentScale;
                tempDevice.voltageScale = device.voltageScale;
                tempDevice.fieldE = device.fieldE;
                tempDevice.powerTotal = device.powerTotal;
                if (device.online == 1)
                    returnDevices.add(tempDevice);
            }
        }
        return returnDevices;
    }

    /**
     * Returns a copy of every device, online or not, with localState worked out for display;
     * unlike getOnlineDevices it leaves out the power and scale fields.
     */
    public List getAllDeviceStates() {
        List returnDevices = new ArrayList();
        synchronized (devices) {
            for (KabNetDefine.DeviceConfig device : (List<KabNetDefine.DeviceConfig>) devices) {
                KabNetDefine.DeviceConfig tempDevice = new KabNetDefine.DeviceConfig();
                tempDevice.idA = device.idA;
                tempDevice.idB = device.idB;
                tempDevice.lanHost = device.lanHost;
                tempDevice.lanPort = device.lanPort;
                tempDevice.lanUnanswered = device.lanUnanswered;
                tempDevice.relayHost = device.relayHost;
                tempDevice.relayPort = device.relayPort;
                tempDevice.relayUnanswered = device.relayUnanswered;
                tempDevice.serverHost = device.serverHost;
                tempDevice.serverPort = device.serverPort;
                tempDevice.serverUnanswered = device.serverUnanswered;
                tempDevice.outState = device.outState;
                tempDevice.dimValue = device.dimValue;
                tempDevice.flagC = device.flagC;
                tempDevice.flagD = device.flagD;
                tempDevice.stamp = device.stamp;
                tempDevice.valueA = device.valueA;
                tempDevice.dstSetting = device.dstSetting;
                tempDevice.textA = device.textA;
                tempDevice.ecoId = device.ecoId;
                // The id text is rebuilt from ecoId, padded to six hex digits: ecoId 0x1ED59
                // becomes ECO-7801ED59. That string is the key used to ask DeviceStore whether the
                // device is enabled.
                tempDevice.deviceIdText = String.format("ECO-78%06X", tempDevice.ecoId);
                tempDevice.serialNumber = device.serialNumber;
                tempDevice.codeB = device.codeB;
                tempDevice.firmwareVersion = device.firmwareVersion;
                tempDevice.versionText = device.versionText;
                tempDevice.deviceName = device.deviceName;
                tempDevice.pass = device.pass;
                tempDevice.key = device.key;
                tempDevice.online = device.online;
                tempDevice.enabled = DeviceStore.getInstance().isEnabled(tempDevice.deviceIdText);
                // localState is 0 when disabled in DeviceStore, 1 when online with fewer than 5
                // unanswered LAN sends, 3 when online with 5 or more, and 2 when not online. An
                // enabled online plug with four unanswered LAN requests reports 1; the fifth makes
                // it 3.
                if (tempDevice.enabled) {
                    if (tempDevice.online == 1) {
                        if (tempDevice.lanUnanswered < 5)
                            tempDevice.localState = 1;
                        else
                            tempDevice.localState = 3;
                    } else {
                        tempDevice.localState = 2;
                        // For a device not online, the version text comes from DeviceStore instead
                        // of the live record.
                        tempDevice.versionText = DeviceStore.getInstance().getDeviceVersion(tempDevice.deviceIdText);
                    }
                } else {
                    tempDevice.localState = 0;
                }
                returnDevices.add(tempDevice);
            }
        }
        return returnDevices;
    }

    // UDP broadcast search task
    class LanSearchTask implements Runnable {
        /**
         * LanSearchTask receives plug announcements on a broadcast socket, corrects plugs whose
         * clock drifts, reports each announcement to the Handler, and creates or refreshes the
         * matching device entry. running starts true and is read through isRunning under the lock.
         */
        DatagramSocket socket = null;
        KabNetDefine.BroadcastParser announcement = null;
        private Handler handler = null;
        private ReentrantLock lock = new ReentrantLock();
        private boolean running = true;

        private boolean isRunning() {
            lock.lock();
            boolean flag = running;
            lock.unlock();
            return flag;
        }

        public LanSearchTask(Handler handler_) {
            handler = handler_;
            try {
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                // Broadcast must be enabled to take part in broadcast traffic; reuse is set before
                // bind as on the main socket.
                socket.setBroadcast(true);
                InetSocketAddress socketAddress = new InetSocketAddress(10228);
                socket.bind(socketAddress);
                Log.d(lanTag, "LANSerarchDev OK");
            } catch (IOException e) {
                Log.d(lanTag, "LANSerarchDev Err");
                e.printStackTrace();
            }
        }

        public void run() {
            String remoteIP;
            Iterator i;
            KabNetDefine.DeviceConfig dev;
            int newDev;
            while (isRunning()) {
                try {
                    // A fresh 1024-byte buffer for each datagram; parse receives the whole buffer,
                    // not just packet.getLength() bytes.
                    byte[] packetBuffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(packetBuffer, packetBuffer.length);
                    socket.receive(packet);
                    announcement = new KabNetDefine.BroadcastParser();
                    // Datagrams that BroadcastParser rejects are ignored, with no message and no
                    // device change.
                    if (announcement.parse(packetBuffer)) {
                        remoteIP = packet.getAddress().getHostAddress().trim();
                        int remotePort = packet.getPort();
                        // Compares the plug's reported time with this device's clock in seconds: a
                        // plug 40 seconds off gets a reply, one exactly 30 seconds off does not.
                        if ((Math.abs(TimeUtils.nowSeconds() - announcement.plugTime)) > 30) {
                            // device time differs by more than 30 seconds: reply with the current time
                            byte completePacket[] = new byte[36];
                            byte packetPrefix[], KeepAliveTime[], HostIP[], HostTime[], RegKey2[], RegKey1[];
                            int nowTimeSeconds = (int) TimeUtils.nowSeconds();
                            packetPrefix = "ECO Plugs   ".getBytes();
                            System.arraycopy(packetPrefix, 0, completePacket, 0, packetPrefix.length);
                            RegKey1 = ByteUtils.intToBytes((int) (Math.random() * 65535));
                            System.arraycopy(RegKey1, 0,
                                    completePacket, 12,
                                    RegKey1.length);
                            RegKey2 = ByteUtils.intToBytes((int) (Math.random() * 65535));
                            System.arraycopy(RegKey2, 0,
                                    completePacket, 16,
                                    RegKey2.length);
                            HostTime = ByteUtils.intToBytes(nowTimeSeconds);
                            System.arraycopy(HostTime, 0,
                                    completePacket, 20,
                                    HostTime.length);
                            KeepAliveTime = ByteUtils.intToBytes((int) (Math.random() * 65535));
                            System.arraycopy(KeepAliveTime, 0,
                                    completePacket, 24,
                                    KeepAliveTime.length);
                            System.arraycopy(HostTime, 0,
                                    completePacket, 28,
                                    HostTime.length);
                            HostIP = ByteUtils.intToBytes((int) (Math.random() * 65535));
                            System.arraycopy(HostIP, 0,
                                    completePacket, 32,
                                    HostIP.length);

                            DatagramPacket packetToSend = new DatagramPacket(completePacket, completePacket.length,
                                    InetAddress.getByName(remoteIP), remotePort);
                            // The reply goes to the source address and port of the announcement,
                            // not to the lanPort it advertises.
                            socket.send(packetToSend);
                        }

                        // Every valid announcement is reported as MsgType 105 with the plug's
                        // output and dim values, before the device list is touched.
                        final Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("MsgType", 105);
                        bundle.putInt("EcoID", announcement.ecoId);
                        bundle.putInt("Status", announcement.outState);
                        bundle.putInt("DmmableValue", announcement.dimValue);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                        newDev = 1;
                        i = devices.iterator();
                        while (i.hasNext()) {
                            dev = (KabNetDefine.DeviceConfig) i.next();
                            if (dev.ecoId == announcement.ecoId) {
                                newDev = 0;
                                if (dev.outState != announcement.outState) {
                                    Log.d(lanTag, String.format("+++++ State Change from IP =%s:%d ID=%d(%X) State=%d",
                                            remoteIP, remotePort, announcement.ecoId, announcement.ecoId, announcement.outState));
                                }
                                // For a known device the LAN route is refreshed from the
                                // announcement: the host from the datagram source and the port
                                // from the announced lanPort. lanUnanswered is reset to 0, so
                                // getAllDeviceStates reports the plug as reachable again.
                                dev.idB = 1;
                                dev.lanHost = remoteIP;
                                dev.lanPort = announcement.lanPort;
                                dev.outState = announcement.outState;
                                dev.key = announcement.key;
                                dev.online = 1; // mark online
                                dev.lanUnanswered = 0;
                                // idA is 1 only when the sender has one fixed address, else 0.
                                if (remoteIP.equals("192.168.5.1"))
                                    dev.idA = 1;
                                else
                                    dev.idA = 0;
                            }
                        }
                        if (newDev == 1) {
                            dev = new KabNetDefine.DeviceConfig();
                            dev.ecoId = announcement.ecoId;
                            dev.firmwareVersion = announcement.firmwareVersion;
                            // firmwareVersion is split into three decimal digits: 123 becomes
                            // V1.2.3 and 205 becomes V2.0.5.
                            dev.versionText = String.format("V%d.%d.%d", (dev.firmwareVersion / 100), ((dev.firmwareVersion % 100) / 10), (dev.firmwareVersion % 10));
                            dev.deviceIdText = announcement.deviceIdText;
                            dev.serverHost = announcement.serverHost;
                            dev.serverPort = announcement.serverPort;
                            // No relay route is known yet; CommandProcessor fills it when the
                            // device's server sends a 105 message for this plug.
                            dev.relayHost = "";
                            dev.relayPort = 0;
                            dev.serialNumber = announcement.serialNumber;
                            dev.pass = announcement.pass;
                            dev.deviceName = announcement.deviceName;
                            dev.lanHost = remoteIP;
                            dev.lanPort = announcement.lanPort;
                            dev.outState = announcement.outState;
                            dev.key = announcement.key;
                            dev.online = 1;
                            if (remoteIP.equals("192.168.5.1"))
                                dev.idA = 1;
                            else
                                dev.idA = 0;
                            devices.add(dev);
                            Log.d(lanTag, String.format("+++++ Device add   from IP =%s:%d ID=%d(%X) State=%d",
                                    remoteIP, remotePort, announcement.ecoId, announcement.ecoId, announcement.outState));
                            Log.d(lanTag, "DeviceList.add");
                        }
                    }
                } catch (InterruptedIOException e) {
                    // receive timed out
                } catch (IOException e) {
                    // Other I/O errors are printed and the loop goes on with the next datagram.
                    e.printStackTrace();
                }
            }
            // Reached only after isRunning turns false; the thread that owns the socket closes it.
            socket.close();
        }
    }

    /**
     * UdpSender drains outgoingPackets onto the shared port 9090 socket, one packet per pass with
     * a 10 ms pause between passes.
     */
    class UdpSender implements Runnable {
        private DatagramSocket socket;
        private String logHost = "";
        private String logPort = "";
        private String logTime = "";
        private ReentrantLock lock = new ReentrantLock();
        private boolean running = true;

        private boolean isRunning() {
            lock.lock();
            boolean flag = running;
            lock.unlock();
            return flag;
        }

        public UdpSender(DatagramSocket socket_) {
            socket = socket_;
        }

        public void run() {
            while (isRunning()) {
                try {
                    synchronized (outgoingPackets) {
                        if (outgoingPackets.size() > 0) {
                            // The head is taken and removed while holding the list's monitor, so
                            // this loop never sends a packet twice even while producers keep
                            // adding. A packet that then fails to resolve or send is lost, because
                            // the catch below neither logs nor requeues it.
                            KabNetDefine.PacketWrapper outgoing = (KabNetDefine.PacketWrapper) outgoingPackets.get(0);
                            outgoingPackets.remove(0);
                            logHost = " " + outgoing.host;
                            logPort = ":" + Integer.toString(outgoing.port);
                            logTime = " " + (String) DateFormat.format("yyyy-MM-dd_kk:mm:ss", System.currentTimeMillis());

                            // A packet is skipped when its host is empty and its port is 0, which
                            // is the state of relay routes before the server supplies one; either
                            // a host or a port is enough to try.
                            if (!outgoing.host.isEmpty() | (outgoing.port != 0)) {
                                // server packets are only sent while the server name resolves
                                boolean pass = true;
                                // indexOf > 0 matches the cloud domain anywhere after the first
                                // character. While serverReachable is false such packets are
                                // dropped, not kept for later.
                                if (outgoing.host.indexOf("outlet-cloud.example") > 0) {
                                    if (!serverReachable) pass = false;
                                }
                                if (pass) {
                                    DatagramPacket packet = new DatagramPacket(outgoing.payload, outgoing.payload.length,
                                            InetAddress.getByName(outgoing.host), outgoing.port);
                                    socket.send(packet);
                                }
                            }
                        }
                    }
                    // The pause spaces datagrams about 10 ms apart, so the four LAN copies of one
                    // command take roughly 40 ms to leave.
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * UdpReceiver blocks on the shared socket and turns each datagram into a PacketWrapper for
     * CommandProcessor; lastMessage holds the most recent parsed message.
     */
    class UdpReceiver implements Runnable {
        private DatagramSocket socket;
        private DatagramPacket packet;
        public KabNetDefine.MessageCodec lastMessage = null;
        private ReentrantLock lock = new ReentrantLock();
        private boolean running = true;

        private boolean isRunning() {
            lock.lock();
            boolean flag = running;
            lock.unlock();
            return flag;
        }

        public UdpReceiver(DatagramSocket socket_) {
            socket = socket_;
        }

        public void run() {
            while (isRunning()) {
                // A new buffer is needed for every receive because the wrapper stores the buffer
                // itself as payload; reusing one would change packets already queued.
                byte[] receiveBuffer = new byte[1024];
                packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                try {
                    socket.receive(packet);
                    synchronized (incomingPackets) {
                        lastMessage = new KabNetDefine.MessageCodec();
                        // Parsed from the full 1024-byte buffer whatever the datagram's length.
                        lastMessage.parse(packet.getData());
                        lastMessage.reset();
                        KabNetDefine.PacketWrapper incoming = new KabNetDefine.PacketWrapper();
                        incoming.host = packet.getAddress().getHostAddress();
                        incoming.port = packet.getPort();
                        incoming.payload = packet.getData();
                        incoming.packet = lastMessage;
                        incomingPackets.add(incoming);
                    }
                } catch (IOException e) {
                    // Timeouts from the one-second socket timeout land here as well as real
                    // errors; after a 1 ms pause the loop checks its running flag and receives
                    // again.
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * CommandProcessor matches each received message to devices by ecoId. It either forwards a
     * server instruction to the relay or treats the message as a reply: it clears the route
     * counters, updates the device record, settles pending commands and posts the result to the
     * Handler. Messages whose ecoId matches no device are discarded.
     */
    class CommandProcessor implements Runnable {
        private DatagramSocket socket;
        private Handler handler = null;
        private ReentrantLock lock = new ReentrantLock();
        private boolean running = true;

        private boolean isRunning() {
            lock.lock();
            boolean flag = running;
            lock.unlock();
            return flag;
        }

        public CommandProcessor(DatagramSocket socket_, Handler handler_) {
            socket = socket_;
            handler = handler_;
        }

        public void run() {
            Iterator i;
            Iterator pending;
            KabNetDefine.DeviceConfig dev;
            int msgType;
            while (isRunning()) {
                try {
                    // Drains the whole queue on each pass, then sleeps 10 ms; each entry is
                    // removed before it is handled, so one that throws is not retried.
                    while (incomingPackets.size() > 0) {
                        KabNetDefine.PacketWrapper incoming = (KabNetDefine.PacketWrapper) incomingPackets.get(0);
                        incomingPackets.remove(0);
                        i = devices.iterator();
                        while (i.hasNext()) {
                            dev = (KabNetDefine.DeviceConfig) i.next();
                            if (dev.ecoId != incoming.packet.ecoId) continue;
                            switch (incoming.packet.command) {
                                case 105:
                                    // send a state request to the address carried in the reply, when the device's server sent it
                                    if (!incoming.host.equals(InetAddress.getByName(dev.serverHost).getHostAddress())) break;
                                    dev.relayHost = incoming.packet.relayHost;
                                    dev.relayPort = incoming.packet.relayPort;
                                    // The received message is reused: it is readdressed to this
                                    // device with its credentials and a sequence in current
                                    // seconds, then sent as command 22 with sub-command 105 to the
                                    // new relay address, which gives the relay route its first
                                    // state request.
                                    incoming.packet.sequence = (int) (System.currentTimeMillis() / 1000);
                                    incoming.packet.ecoId = dev.ecoId;
                                    incoming.packet.serialNumber = dev.serialNumber;
                                    incoming.packet.pass = dev.pass;
                                    incoming.packet.command = 22;
                                    incoming.packet.subCommand = 105;
                                    KabNetDefine.PacketWrapper relay = new KabNetDefine.PacketWrapper();
                                    relay.host = dev.relayHost;
                                    relay.port = dev.relayPort;
                                    relay.payload = incoming.packet.toBytes();
                                    outgoingPackets.add(relay);
                                    break;
                                case 103:
                                case 23:
                                case 22:
                                    // The reply route decides which counters clear: 22 clears
                                    // relayUnanswered, 23 clears both LAN and relay, and every
                                    // reply kind, 103 included, clears serverUnanswered.
                                    if (incoming.packet.command == 22) {
                                        dev.relayUnanswered = 0;
                                    }
                                    if (incoming.packet.command == 23) {
                                        dev.lanUnanswered = 0;
                                        dev.relayUnanswered = 0;
                                    }
                                    dev.serverUnanswered = 0;
                                    // Only these sub-commands produce updates or messages; a reply
                                    // with any other sub-command only resets the counters above.
                                    switch (incoming.packet.subCommand) {
                                        case 106:
                                        case 105:
                                        case 108:
                                        case 119:
                                        case 122:
                                        case 131:
                                            switch (incoming.packet.subCommand) {
                                                case 106:
                                                case 105:
                                                    // A reply with sub-command 105 or 106 refreshes the
                                                    // whole live record; heartbeat replies arrive here
                                                    // too.
                                                    int replySequence = incoming.packet.sequence;
                                                    dev.firmwareVersion = incoming.packet.firmwareVersion;
                                                    dev.versionText = String.format("V%d.%d.%d", (dev.firmwareVersion / 100), ((dev.firmwareVersion % 100) / 10), (dev.firmwareVersion % 10));
                                                    dev.outState = incoming.packet.outState; // ds_OutState
                                                    dev.dimValue = incoming.packet.dimValue; // ds_DimmableValue
                                                    dev.flagC = incoming.packet.paramC;
                                                    dev.flagD = incoming.packet.paramD;
                                                    dev.stamp = incoming.packet.timestamp;
                                                    dev.valueA = incoming.packet.paramE;
                                                    dev.dstSetting = incoming.packet.dstSetting;   // DstSetting
                                                    dev.rawPower = incoming.packet.rawPower;
                                                    dev.rawCurrent = incoming.packet.rawCurrent;
                                                    dev.rawVoltage = incoming.packet.rawVoltage;
                                                    dev.deviceName = incoming.packet.deviceName;
                                                    dev.textA = dev.deviceName;
                                                    dev.deviceIdText = String.format("ECO-78%06X", incoming.packet.ecoId);
                                                    dev.online = 1;
                                                    // the reply answers the pending command with the same time mark and device id
                                                    msgType = 105;
                                                    synchronized (pendingCommands) {
                                                        pending = pendingCommands.iterator();
                                                        while (pending.hasNext()) {
                                                            KabNetDefine.SessionInfo pendingTask = (KabNetDefine.SessionInfo) pending.next();
                                                            if ((pendingTask.sequence == replySequence) & (pendingTask.ecoId == incoming.packet.ecoId)) {
                                                                msgType = pendingTask.subCommand;
                                                                pending.remove();
                                                            }
                                                        }
                                                    }
                                                    final Message msg = new Message();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("MsgType", msgType);
                                                    bundle.putInt("EcoID", incoming.packet.ecoId);
                                                    bundle.putInt("CmdReturnStatus", 1);
                                                    bundle.putInt("Status", incoming.packet.outState);
                                                    bundle.putInt("DmmableValue", incoming.packet.dimValue);
                                                    bundle.putInt("DstSetting", dev.dstSetting);
                                                    bundle.putSerializable("DeviceState", dev);
                                                    msg.setData(bundle);
                                                    handler.sendMessage(msg);
                                                    break;
                                                case 108:
                                                    // A schedule reply settles its pending 108 entry
                                                    // here and posts the slot table with MsgType 108.
                                                    synchronized (pendingCommands) {
                                                        pending = pendingCommands.iterator();
                                                        while (pending.hasNext()) {
                                                            KabNetDefine.SessionInfo pendingTask = (KabNetDefine.SessionInfo) pending.next();
                                                            if ((pendingTask.sequence == incoming.packet.sequence) &
                                                                    (pendingTask.ecoId == incoming.packet.ecoId)) {
                                                                pending.remove();
                                                            }
                                                        }
                                                    }
                                                    final Message msg2 = new Message();
                                                    Bundle r2 = new Bundle();
                                                    r2.putInt("MsgType", 108);
                                                    r2.putInt("EcoID", incoming.packet.ecoId);
                                                    r2.putInt("CmdReturnStatus", 1);
                                                    r2.putSerializable("ScheduleTask", incoming.packet.slotTable);
                                                    msg2.setData(r2);
                                                    handler.sendMessage(msg2);
                                                    break;
                                                // 119 and 122 are not tracked by sendCmd, so there
                                                // is no pending entry to settle; the reply fields
                                                // are forwarded directly.
                                                case 119:
                                                    final Message msg3 = new Message();
                                                    Bundle r3 = new Bundle();
                                                    r3.putInt("MsgType", 119);
                                                    r3.putInt("EcoID", incoming.packet.ecoId);
                                                    r3.putInt("CmdReturnStatus", 1);
                                                    r3.putInt("SettingCommand", incoming.packet.settingCommand);
                                                    r3.putInt("Reply", incoming.packet.settingReply);
                                                    msg3.setData(r3);
                                                    handler.sendMessage(msg3);
                                                    break;
                                                case 122:
                                                    final Message msg4 = new Message();
                                                    Bundle r4 = new Bundle();
                                                    r4.putInt("MsgType", 122);
                                                    r4.putInt("EcoID", incoming.packet.ecoId);
                                                    r4.putInt("CmdReturnStatus", 1);
                                                    r4.putSerializable("GetAPSSID", incoming.packet.entryTable);
                                                    msg4.setData(r4);
                                                    handler.sendMessage(msg4);
                                                    break;
                                                // Power readings are copied into the live record
                                                // along with their scale factors, then the record is
                                                // posted; CmdReturnStatus is not set for this
                                                // message.
                                                case 131:
                                                    final Message msg6 = new Message();
                                                    Bundle r6 = new Bundle();
                                                    r6.putInt("MsgType", 131);
                                                    r6.putInt("EcoID", incoming.packet.ecoId);
                                                    dev.rawPower = incoming.packet.rawPower;
                                                    dev.rawCurrent = incoming.packet.rawCurrent;
                                                    dev.rawVoltage = incoming.packet.rawVoltage;
                                                    dev.powerScale = incoming.packet.powerScale;
                                                    dev.currentScale = incoming.packet.currentScale;
                                                    dev.voltageScale = incoming.packet.voltageScale;
                                                    dev.fieldE = incoming.packet.codeB;
                                                    dev.powerTotal = incoming.packet.powerTotal;
                                                    r6.putSerializable("DeviceState", dev);
                                                    msg6.setData(r6);
                                                    handler.sendMessage(msg6);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    Thread.sleep(10);
                } catch (Exception e) {
                    // Any exception, a failed lookup of serverHost included, is logged and the
                    // loop keeps running; the message being handled is already gone from the
                    // queue.
                    Log.e(netTag, e.toString());
                }
            }
        }
    }

    /**
     * HeartbeatTask queues a 105 state request to every device on some ticks of its one-second
     * timer. It uses the same route rules as buildCommandPackets, but with one LAN copy and one
     * relay copy instead of four and two.
     */
    class HeartbeatTask extends TimerTask {
        public KabNetDefine.MessageCodec packet = null;
        public int tickCount = 0;
        public int runCount = 0;

        public void run() {
            KabNetDefine.PacketWrapper lanPacket, relayPacket, serverPacket;
            Random rand = new Random();
            tickCount++;
            runCount++;
            // Ticks 1 to 9 send every second and tick 10 sends nothing. From then on only ticks
            // with tickCount % 12 == 1 send, such as 13, 25 and 37, which is one round every 12
            // seconds.
            boolean firstRound = (tickCount < 10);
            boolean normalRound = (tickCount > 10);
            boolean everyMinute = ((tickCount % 12) == 1);
            // Precedence makes this (normalRound & everyMinute) | firstRound.
            if (normalRound & everyMinute | firstRound) {
                for (KabNetDefine.DeviceConfig target : (List<KabNetDefine.DeviceConfig>) devices) {
                    packet = new KabNetDefine.MessageCodec();
                    lanPacket = new KabNetDefine.PacketWrapper();
                    relayPacket = new KabNetDefine.PacketWrapper();
                    serverPacket = new KabNetDefine.PacketWrapper();
                    // Heartbeat sequences count seconds, while sendCmd uses milliseconds.
                    packet.sequence = (int) (System.currentTimeMillis() / 1000);
                    packet.ecoId = target.ecoId;
                    packet.serialNumber = target.serialNumber;
                    packet.pass = target.pass;
                    packet.key = target.key;
                    // minute carries the tick count here, while buildCommandPackets sends a fixed
                    // value.
                    packet.minute = tickCount;
                    packet.subCommand = 105;
                    // Each round adds one to both counters, so a silent plug moves toward the
                    // server route even when no commands are sent. If both start at 0, they are 9
                    // after the first nine ticks, and the tick-25 round is the first to reach the
                    // server, with both at 11.
                    target.relayUnanswered++;
                    target.lanUnanswered++;
                    lanPacket.host = target.lanHost;
                    lanPacket.port = target.lanPort;
                    packet.command = 23;
                    lanPacket.payload = packet.toBytes();
                    outgoingPackets.add(lanPacket);
                    if (target.lanUnanswered > 0) {
                        relayPacket.host = target.relayHost;
                        relayPacket.port = target.relayPort;
                        packet.command = 22;
                        relayPacket.payload = packet.toBytes();
                        outgoingPackets.add(relayPacket);
                    }
                    if ((target.lanUnanswered > 5) &
                            (target.relayUnanswered > 10)) {
                        serverPacket.host = target.serverHost;
                        serverPacket.port = target.serverPort;
                        packet.command = 102;
                        serverPacket.payload = packet.toBytes();
                        outgoingPackets.add(serverPacket);
                        target.serverUnanswered++;
                    }
                }
            }
        }
    }

    /**
     * CommandTimeoutTask ages every pending command by one each second and resends it with its
     * original sequence at ages 2, 4, 6, 10, 16, 26 and 42, so the gaps grow 2, 2, 4, 6, 10, 16.
     * At age 50 it drops the command and posts CmdReturnStatus 3 under its sub-command.
     */
    class CommandTimeoutTask extends TimerTask {
        private Handler handler = null;

        CommandTimeoutTask(Handler handler_) {
            handler = handler_;
        }

        public void run() {
            int reTry = 0;
            int i;
            // The whole pass holds pendingCommands, so a reply cannot settle an entry halfway
            // through; buildCommandPackets is called with that monitor held and only touches
            // devices and outgoingPackets.
            synchronized (pendingCommands) {
                for (i = 0; i < pendingCommands.size(); i++) {
                    KabNetDefine.SessionInfo pendingTask = (KabNetDefine.SessionInfo) pendingCommands.get(i);
                    pendingTask.elapsedSeconds++;
                    reTry=0;
                    switch (pendingTask.elapsedSeconds) {
                        case 2:
                        case 4:
                        case 6:
                        case 10:
                        case 16:
                        case 26:
                        case 42:
                            reTry = 1;
                            break;
                    }
                    if (reTry > 0) {
                        // Each retry goes through buildCommandPackets again, so it also raises the
                        // route counters and can bring in the server route.
                        buildCommandPackets(pendingTask.ecoId,
                                pendingTask.subCommand,
                                pendingTask.extras,
                                pendingTask.sequence);
                    }
                    if (pendingTask.elapsedSeconds == 50) {
                        Log.d(netTag, String.format(" remove  ----- %02d:  %02d,ID=%d,cmd=%d,TimeMark=%d ",
                                i, pendingTask.elapsedSeconds, pendingTask.ecoId,
                                pendingTask.subCommand, pendingTask.sequence
                        ));
                        final Message msg2 = new Message();
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("MsgType", pendingTask.subCommand);
                        bundle2.putInt("EcoID", pendingTask.ecoId);
                        bundle2.putInt("CmdReturnStatus", 3);
                        msg2.setData(bundle2);
                        handler.sendMessage(msg2);
                        // remove(i--) steps the index back, so the entry that slides into slot i
                        // is still visited in this pass.
                        pendingCommands.remove(i--);
                    }
                }
            }

        }
    }

    /**
     * ServerCheckTask only tests whether the cloud host name resolves; the resolved address is not
     * kept.
     */
    class ServerCheckTask extends TimerTask {
        public ServerCheckTask() {
        }

        public void run() {
            try {
                InetAddress target = InetAddress.getByName("server1.outlet-cloud.example");
                // A successful lookup counts as reachable; no datagram is sent to check.
                serverReachable = true;
            } catch (UnknownHostException e) {
                serverReachable = false;
            }

        }
    }

}
