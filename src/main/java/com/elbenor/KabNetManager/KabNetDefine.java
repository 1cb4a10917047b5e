/*
 * Decodes and encodes the binary messages of networked plug devices, handing encryption and
 * checksums to native methods from the "native-lib" library, which is loaded when the class is
 * initialized. BroadcastParser checks a scan broadcast's fixed header, decrypts a copy, compares a
 * checksum and copies fixed-offset fields into public members. MessageCodec decodes socket
 * messages by command and sub-command. It also builds outgoing ones from its public fields,
 * running the native encryption once the header is written and adding sub-command data afterwards.
 * SlotTable, SubRecord, EntryTable, EntryRecord and DayCounter handle the fixed-size tables inside
 * those messages, while PacketWrapper, SessionInfo and DeviceConfig only hold state. Fields that a
 * parse does not reach keep their earlier values, so parser objects carry state between calls.
 */
package com.elbenor.KabNetManager;

import android.os.Bundle;

import app.api.ByteUtils;

import java.io.Serializable;

public abstract class KabNetDefine {

    // 解析串音廣播
    native public static  void CPPParseBytesBroadcastEncryption(byte[] bytes1,byte[] bytes2 );
    // 發送、解析加解密
    native public static  void CPPParseBytesEncryption(byte[] bytes1,byte[] bytes2 );
    /**
     * Takes a single array and returns nothing, so whatever it produces must be written into that
     * array.
     */
    native public static  void CPPtoBytesEncryption(byte []bytes);
    // 計算校驗碼
    native public static  int  CPPCheckSum(byte []bytes);

    static {
            // This must succeed before any native method here can run. If loading fails, the class
            // fails to initialize.
            System.loadLibrary("native-lib");
        }

    // 掃描設備資料

    public static class BroadcastParser {
        /**
         * Overwritten by every parse call whose input has at least 272 bytes, whether or not the
         * header then matches.
         */
        public byte[] header = new byte[20];

        public String headerText = "";

        /**
         * The native call gets the raw input plus a same-length copy, and parse reads only from
         * the returned copy. The header check runs on raw bytes before this, so decryption never
         * affects the header.
         */
        private byte[] decrypt(byte[] original) {
            byte[] result = new byte[original.length];
            System.arraycopy(original, 0, result, 0, original.length);
            CPPParseBytesBroadcastEncryption(original, result);
            return result;
        }

        /**
         * Each read helper copies length bytes from offset into a new array and gives it to a
         * ByteUtils formatter. An offset plus length past the end of the array makes
         * System.arraycopy throw IndexOutOfBoundsException.
         */
        private String readMac(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.formatMac(temp);
        }

        private String readAscii(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.toCString(temp);
        }

        private String readIp(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.formatIp(temp);
        }

        private String readText(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.toTrimmedString(temp);
        }

        /**
         * Always consumes exactly four bytes. Their order is whatever ByteUtils.bytesToInt uses.
         */
        private int readInt(byte[] bytes, int offset) {
            byte[] temp = new byte[4];
            System.arraycopy(bytes, offset, temp, 0, 4);
            return ByteUtils.bytesToInt(temp);
        }

        public int firmwareVersion = 0;
        public int idB = 0;
        public int plugTime = 0;
        public int idD = 0;
        public int ecoId = 0;
        public int idF = 0;
        public String deviceIdText = "";
        public String nameB = "";
        public int lanPort = 0;
        public String serverHost = "";
        public String textB = "";
        public String textC = "";
        public String serialNumber = "";
        public String pass = "";
        public String deviceName = "";
        public String textG = "";
        public int valueA = 0;
        public int outState = 0;
        public int dimValue = 0;
        public int valueD = 0;
        public int valueE = 0;
        public int valueF = 0;
        public int serverPort;
        public int key;
        public int checksumField;

        public Boolean parse(byte[] original) {

            // 272 bytes cover the checksum at 268..271, the last field read. For any input this
            // long, header and headerText are refreshed even if the header check then fails. The other
            // fields keep the values from the last successful parse.
            if (original != null && original.length >= 272) {

                System.arraycopy(original, 0, this.header, 0, 20);
                // The header text comes from the raw bytes 10..18, which lie inside the 20-byte header
                // copy.
                this.headerText = readAscii(original, 10, 9);

                if (checkHeader(header, this.headerText)) {

                    // Decryption happens only after the plain-text header matches, so a broadcast
                    // from another kind of sender is rejected without a native call.
                    byte buffer[] = decrypt (original);
                    // The checksum is read before any other field. On a mismatch only
                    // checksumField changes, and every other field keeps its previous value.
                    checksumField = readInt(buffer, 268);

                    if (checksumField != CPPCheckSum(buffer)) {           // checksum
                        return false;
                    }

                    // Fields follow the 20-byte header at fixed offsets. For example, serverHost
                    // takes the 64 bytes 80..143 and serialNumber the 12 bytes 152..163.
                    firmwareVersion = readInt(buffer, 20);
                    idB = readInt(buffer, 24);
                    plugTime = readInt(buffer, 28);
                    idD = readInt(buffer, 32);
                    ecoId = readInt(buffer, 36);
                    idF = readInt(buffer, 40);
                    deviceIdText = readAscii(buffer, 44, 16);
                    nameB = readAscii(buffer, 60, 16);
                    lanPort = readInt(buffer, 76);
                    serverHost = readAscii(buffer, 80, 64);
                    textB = readIp(buffer, 144, 6);
                    textC = readIp(buffer, 148, 6);
                    serialNumber = readAscii(buffer, 152, 12);
                    pass = readAscii(buffer, 164, 32);
                    deviceName = readText(buffer, 196, 32);
                    textG = readMac(buffer, 228, 8);
                    valueA = readInt(buffer, 236);
                    outState = readInt(buffer, 240);
                    dimValue = readInt(buffer, 244);
                    valueD = readInt(buffer, 248);
                    valueE = readInt(buffer, 252);
                    valueF = readInt(buffer, 256);
                    serverPort = readInt(buffer, 260);
                    key = readInt(buffer, 264);
                    checksumField = readInt(buffer, 268);

                    return true;
                }
            }
            return false;
        }

        public Boolean checkHeader(byte[] headerBytes, String receivedText) {
            // The (byte) casts matter: Java bytes are signed, so an element holding 0xAA reads as
            // -86 and would never equal the int 170. The single & evaluates all four tests. headerBytes
            // must hold at least nine bytes, and a null receivedText throws NullPointerException.
            if (((headerBytes[5] == 0x55 & headerBytes[6] == (byte) 0xAA & headerBytes[7] == 0x55 & headerBytes[8] == (byte) 0xAA)) && receivedText.equals("ECO Plugs")) {
                return true;
            } else {
                return false;
            }
        }

    }

    // 解析套接字資料

    public static class MessageCodec {
        /**
         * Rebuilt on every toBytes call, and the returned array is this same buffer.
         */
        private byte[] buffer = null;

        public String name = "";
        public int sequence = 0;
        public int command = 0;
        public int ecoId = 0;
        public String serialNumber = "";     //16~23
        public int pinCode = 0;
        public int firmwareVersion = 0;
        public String pass = "";     //36~43
        public String userName = "";
        public String password = "";
        public int year = 0;
        public int month = 0;
        public int key = 0;
        public int minute = 0;
        public int second = 0;
        public int subCommand = 0;
        public int outState = 0;
        public int dimValue = 0;
        public int paramC = 0;
        public int paramD = 0;
        public long timestamp = 0;
        public int paramE = 0;
        public int dstSetting = 0;
        public String deviceName = "";
        public SlotTable slotTable = new SlotTable();
        public SubRecord subRecord = new SubRecord();
        public int extraMode = 0;
        public DayCounter dayCounter = new DayCounter();
        public EntryTable entryTable = new EntryTable();
        public int settingCommand = 0;
        public int settingReply = 0;
        public int powerScale = 0;
        public int currentScale = 0;
        public int voltageScale = 0;
        public int codeB = 0;
        public int beginDay = 0;
        public int endDay = 0;
        public int powerTotal = 0;
        public String setupDeviceName;
        public String wifiSsid;
        public String wifiPassword;
        public String relayHost;
        public int timeZoneOffset = 0;
        public int setupDstSetting = 0;
        public int rawPower = 0;
        public int rawCurrent = 0;
        public int rawVoltage = 0;
        public int intC = 0;
        public int relayPort = 0;

        /**
         * The constructor is package-private, so code outside this package cannot create a codec
         * directly.
         */
        MessageCodec() {
        }

        /**
         * This also sets command from the raw bytes at offset 4, which is how it decides whether
         * to decrypt. parse then re-reads command from the returned array.
         */
        private byte[] decrypt(byte[] original) {
            byte[] result = new byte[original.length];
            System.arraycopy(original, 0, result, 0, original.length);
            this.command = readInt(original, 4);
            // command 0x69 arrives unencrypted
            if (this.command != 0x69) {
                CPPParseBytesEncryption(original, result);
            }
            return result;

        }

        /**
         * The pad length equals content.length(), so a null string throws NullPointerException.
         * The number of bytes copied depends on what ByteUtils.padRight returns.
         */
        private void writeAscii(String content, int offset) {
            byte[] data = ByteUtils.padRight(content, content.length());
            System.arraycopy(data, 0, this.buffer, offset, data.length);
        }

        /**
         * This needs four readable bytes from offset but uses only the first two. They are swapped
         * and followed by two zero bytes before bytesToInt. For example, bytes 0x12 0x34 become
         * {0x34, 0x12, 0, 0}.
         */
        private int readShort(byte[] bytes, int offset) {
            byte[] temp = new byte[4];
            System.arraycopy(bytes, offset, temp, 0, 4);
            byte[] reversed = new byte[]{temp[1], temp[0], 0, 0};
            return ByteUtils.bytesToInt(reversed);
        }

        private String readAscii(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.toCString(temp);
        }

        private String readIp(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.formatIp(temp);
        }

        private String readText(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.toTrimmedString(temp);
        }

        private int readInt(byte[] bytes, int offset) {
            byte[] temp = new byte[4];
            System.arraycopy(bytes, offset, temp, 0, 4);
            return ByteUtils.bytesToInt(temp);
        }

        /**
         * The value is written into this.buffer, so it is only valid after toBytes has allocated
         * the buffer.
         */
        private void writeInt(int value, int offset) {
            byte[] source = ByteUtils.intToBytes(value);
            System.arraycopy(source, 0, this.buffer, offset, source.length);
        }

        private void writeShort(int value, int offset) {
            byte[] source = ByteUtils.shortToBytes((short) value);
            System.arraycopy(source, 0, this.buffer, offset, source.length);
        }

        /**
         * Unlike writeAscii, this encodes as UTF-8. A null content throws NullPointerException.
         */
        private void writeText(String content, int offset) {
            byte[] bytes = ByteUtils.padRightUtf8(content, content.length());
            System.arraycopy(bytes, 0, this.buffer, offset, bytes.length);
        }

        /**
         * The buffer array itself is passed to the native call, and toBytes returns that same
         * array.
         */
        private void encrypt() {
            CPPtoBytesEncryption(this.buffer);
        }

        public void reset() {
        }

        public void parse(byte[] original) {

            // Eight bytes is the minimum needed to read the command at offset 4.
            if (original == null || original.length < 8) {
                return;
            }
            // Example: raw command 0x69 needs at least 40 bytes, since intC ends at 39. Any other
            // command needs 80, since subCommand ends at 79. Shorter input returns with no field
            // changed.
            int headerLength = (readInt(original, 4) == 0x69) ? 40 : 80;
            if (original.length < headerLength) {
                return;
            }

            byte[] decrypt = decrypt(original);
            sequence = readInt(decrypt, 0);
            // For command 0x69 the decrypted array is a plain copy, so both reads agree.
            this.command = readInt(decrypt, 4);
            this.ecoId = readInt(decrypt, 12);

            if (this.command == 0x69) {
                // Reads the raw input. For 0x69 that holds the same bytes as decrypt, because this
                // command is never decrypted.
                this.relayHost = readIp(original, 24, 4);
                this.relayPort = readShort(original, 28);
                this.intC = readInt(original, 36);
            } else {
                this.serialNumber = readAscii(decrypt, 16, 8);
                this.pinCode = readInt(decrypt, 28);
                this.firmwareVersion = readInt(decrypt, 32);
                this.pass = readAscii(decrypt, 36, 8);
                this.key = readInt(decrypt, 64);
                this.minute = readInt(decrypt, 68);
                this.second = readInt(decrypt, 72);
                this.subCommand = readInt(decrypt, 76);
                // Sub-commands that are not listed update only the header fields read above.
                switch (this.subCommand) {
                    case 0x69:
                    case 0x6A:
                    case 0x6B:
                    case 0x73:
                    case 0x75:
                        // 152 bytes cover the last read, rawVoltage at 148..151. A shorter message
                        // leaves these fields unchanged.
                        if (decrypt.length < 152) {
                            break;
                        }
                        this.outState = readInt(decrypt, 80);
                        this.dimValue = readInt(decrypt, 84);
                        this.paramC = readInt(decrypt, 88);
                        this.paramD = readInt(decrypt, 92);
                        // The int read is widened to long, so a negative int stays negative.
                        this.timestamp = readInt(decrypt, 96);
                        this.paramE = readInt(decrypt, 100);
                        // A single signed byte, so values 0x80..0xFF become negative.
                        this.dstSetting = decrypt[104];
                        this.deviceName = readText(decrypt, 108, 32);

                        this.rawPower = readInt(decrypt, 140);
                        this.rawCurrent = readInt(decrypt, 144);
                        this.rawVoltage = readInt(decrypt, 148);
                        break;
                    case 0x6C:
                        // The slot block is 584 bytes starting at offset 76, so the message needs
                        // 660 bytes. The block begins with the subCommand word itself.
                        if (decrypt.length < 76 + 584) {
                            break;
                        }
                        byte[] slotBlock = new byte[584];
                        System.arraycopy(decrypt, 76, slotBlock, 0, 584);
                        this.slotTable.parseSlots(slotBlock);
                        break;
                    case 0x77:
                    case 0x78:
                    case 0x79:
                        // 88 bytes cover settingReply at 84..87.
                        if (decrypt.length < 88) {
                            break;
                        }
                        this.settingCommand = readInt(decrypt, 80);
                        this.settingReply = readInt(decrypt, 84);
                        break;
                    case 0x7A:
                        // The entry block is 740 bytes starting at offset 76, so 816 bytes are
                        // required.
                        if (decrypt.length < 76 + 740) {
                            break;
                        }
                        byte[] entryBlock = new byte[740];
                        System.arraycopy(decrypt, 76, entryBlock, 0, 740);
                        this.entryTable.parseEntries(entryBlock);
                        break;
                    case 0x83:
                        // 116 bytes cover rawVoltage at 112..115, and bytes 96..99 are not read. This
                        // case shares rawPower..rawVoltage with the 0x69 group, so the last message
                        // parsed sets them.
                        if (decrypt.length < 116) {
                            break;
                        }
                        this.powerScale = readInt(decrypt, 80);
                        this.currentScale = readInt(decrypt, 84);
                        this.voltageScale = readInt(decrypt, 88);
                        this.codeB = readInt(decrypt, 92);
                        this.powerTotal = readInt(decrypt, 100);
                        this.rawPower = readInt(decrypt, 104);
                        this.rawCurrent = readInt(decrypt, 108);
                        this.rawVoltage = readInt(decrypt, 112);
                        break;
                }
            }
        }

        public byte[] toBytes() {

            // A fresh zeroed array is made on every call. An array returned earlier is therefore
            // never overwritten by a later call, and unwritten bytes are always zero.
            buffer = new byte[152];
            writeInt(this.sequence, 0);
            writeInt(this.command, 4);
            writeInt(this.ecoId, 12);
            writeAscii(this.serialNumber, 16);
            writeInt(this.pinCode, 28);
            writeInt(this.firmwareVersion, 32);
            writeAscii(this.pass, 36);
            writeInt(this.key, 64);
            writeInt(this.minute, 68);
            writeInt(this.second, 72);
            // only the header is encrypted; the sub-command part is written afterwards
            encrypt();

            // Everything from offset 76 on is written after encrypt(), so the native encryption
            // sees those bytes as zero.
            writeInt(this.subCommand, 76);
            // Sub-commands that are not listed produce the 152-byte header with only subCommand
            // set at 76.
            switch (this.subCommand) {
                case 0x6A:
                    writeInt(this.outState, 80);
                    writeInt(this.dimValue, 84);
                    break;
                case 0x73:
                    // The device name starts at 108, the same offset parse reads deviceName from
                    // for the 0x69 group.
                    writeText(this.deviceName, 108);
                    break;
                case 0x83:
                    // beginDay and endDay are each written through shortToBytes at 96 and 98,
                    // inside the range parse leaves unread for 0x83.
                    writeShort(this.beginDay, 96);
                    writeShort(this.endDay, 98);
                    break;
                case 0x75:
                    // The low 8 bits of dstSetting go to offset 104, the same offset parse reads.
                    this.buffer[104] = (byte) this.dstSetting;
                    break;
                case 0x76: {
                    // The already encrypted first 152 bytes are saved so they survive the buffer
                    // reallocation.
                    byte[] header = new byte[152];
                    System.arraycopy(this.buffer, 0, header, 0, 152);
                    // The message grows to 228 bytes, keeping the first 152 unchanged. setupDstSetting at
                    // 212..215 is the last field.
                    this.buffer = new byte[228];
                    System.arraycopy(header, 0, this.buffer, 0, 152);
                    // Layout: timeZoneOffset 80..83, name 84..115, SSID 116..147, password
                    // 148..211, setupDstSetting 212..215. setupDeviceName, wifiSsid and
                    // wifiPassword have no default value, so all three must be set before this
                    // sub-command is encoded.
                    writeInt(this.timeZoneOffset, 80);
                    writeText(this.setupDeviceName, 84);
                    writeText(this.wifiSsid, 116);
                    // The password goes through writeAscii, while the name and SSID use the UTF-8
                    // writer.
                    writeAscii(this.wifiPassword, 148);
                    writeInt(this.setupDstSetting, 212);
                    break;
                }
                case 0x78:
                case 0x79: {
                    byte[] header = new byte[152];
                    System.arraycopy(this.buffer, 0, header, 0, 152);
                    // 816 = 80 + 736, which is exactly the header part plus the DayCounter
                    // encoding placed at offset 80.
                    this.buffer = new byte[816];
                    System.arraycopy(header, 0, this.buffer, 0, 152);
                    byte[] counts = this.dayCounter.encode();
                    System.arraycopy(counts, 0, this.buffer, 80, counts.length);
                    break;
                }
                case 0x6D:
                case 0x6E:
                case 0x6F: {
                    // Bytes 80..83 are zero, and the 16-byte SubRecord encoding follows at 84..99.
                    this.buffer[80] = 0;
                    this.buffer[81] = 0;
                    this.buffer[82] = 0;
                    this.buffer[83] = 0;
                    byte[] record = this.subRecord.encode();
                    System.arraycopy(record, 0, this.buffer, 84, record.length);
                    break;
                }
                case 0x70:
                    // Only the low 8 bits of extraMode are sent, at 81. Offset 80 stays zero.
                    this.buffer[81] = (byte) this.extraMode;
                    break;
                default:
                    break;
            }
            return this.buffer;
        }

    }


    /**
     * A destination host and port paired with raw bytes and a codec instance. port and packet are
     * package-private.
     */
    public static class PacketWrapper {

        public String host = "";
        int port = 0;
        public byte[] payload = new byte[0];

        MessageCodec packet = new MessageCodec();
    }

    /**
     * Package-private session state. It can be created only inside this package.
     */
    public static class SessionInfo {
        int ecoId = 0;
        int subCommand = 0;
        Bundle extras = new Bundle();
        int sequence = 0;
        int elapsedSeconds = 0;

        SessionInfo() {
        }
    }

    /**
     * Serializable, and every field is a primitive or a String, so instances serialize without
     * extra handling.
     */
    public static class DeviceConfig implements Serializable {

        public int idA = 0;
        public int idB = 0;
        public int online = 0;
        public String lanHost = "";
        public int lanPort = 0;
        public int lanUnanswered = 5;
        public String relayHost = "";
        public int relayPort = 0;
        public int relayUnanswered = 10;
        public String serverHost = "";
        public int serverPort = 0;
        public int serverUnanswered = 0;
        public int outState = 0;
        public int dimValue = 0;
        public int flagC = 0;
        public int rawVoltage;
        public int powerScale;
        public long stamp = 0;
        public int flagD = 0;
        public String textA = "";
        public int ecoId = 0;
        public String deviceIdText = "";
        public String serialNumber = "";
        public int codeB = 0;
        public int firmwareVersion = 0;
        public String versionText = "";
        public int currentScale;
        public int voltageScale;
        public int fieldE;
        public String deviceName = "";
        public String pass = "";
        public boolean enabled;
        public int valueA;
        public int dstSetting;
        public int rawPower;
        public int rawCurrent;
        public int key = 0;
        public int powerTotal;
        public int localState;
    }

    /**
     * Holds up to 36 schedule slots. After parseSlots, only the first validCount entries reflect
     * the last message.
     */
    public static class SlotTable implements Serializable {

        private byte[] buffer = null;
        public SubRecord[] slots;
        public int validCount = 0;
        public int mode = 0;

        /**
         * Every slot is created up front, so parseSlots can parse into slots[validCount] without a
         * null check.
         */
        public SlotTable() {
            // 初始化36個subRecord
            int slotCount = 36;
            slots = new SubRecord[slotCount];
            for (int ind = 0; ind < slotCount; ind++) {
                slots[ind] = new SubRecord();
            }
        }

        /**
         * bytes must be at least 584 long: an 8-byte prefix followed by 36 records of 16 bytes
         * each.
         */
        public void parseSlots(byte[] bytes) {
            int offset = 8;
            // A signed byte, so values 0x80..0xFF become negative.
            this.mode = bytes[5];
            int slotCount = 36;

            validCount = 0;

            // One buffer is reused for every record. This works because each record is fully
            // parsed before the next copy.
            byte []record = new byte[16];
            for (int ind = 0; ind < slotCount; ind++) {
                // 取第8~? byte
                System.arraycopy(bytes, offset + (ind * 16), record, 0, record.length);
                SubRecord newSlot = new SubRecord();
                newSlot.parse(record);
                // A scratch SubRecord is used for filtering, so rejected records never touch the
                // stored slots.
                boolean isValid = newSlot.flagB > 0;
                boolean isKnownType = newSlot.type > 0 && newSlot.type < 5;
                if (isValid & isKnownType) {
                    // Valid records are compacted to the front. For example, if only records 0 and
                    // 2 pass, they land in slots[0] and slots[1]. Slots from validCount on keep
                    // whatever they held before.
                    slots[validCount].parse(record);
                    validCount++;
                }
            }
        }


    }

    /**
     * Holds one count per day, 366 entries, encoded as a 736-byte block.
     */
    public static class DayCounter implements Serializable {

        public int[]  counts = new int[366];
        public int total = 0;
        private byte[] buffer = null;

        public DayCounter() {
            for (int i = 0; i < 366; i++) {
                this.counts[i] = 0;
            }
        }

        /**
         * Recomputes total as a side effect on each call. The encoding is 366 two-byte counts
         * filling 0..731, then total at 732..735.
         */
        public byte[] encode() {
            this.buffer = new byte[736];
            this.total = 0;
            for (int i = 0; i < 366; i++) {
                int v = this.counts[i];
                this.total += v;
                // Low byte first, truncated to 16 bits. For example, 300 (0x12C) becomes 0x2C,
                // 0x01, while total still adds the full int.
                byte[] bs = new byte[]{(byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF)};
                System.arraycopy(bs, 0, this.buffer, i * 2, bs.length);
            }
            byte[] tbs = ByteUtils.intToBytes(this.total);
            System.arraycopy(tbs, 0, this.buffer, 732, tbs.length);
            return this.buffer;
        }

    }

    /**
     * Holds a fixed set of 20 entries, parsed in place.
     */
    public static class EntryTable implements Serializable {

        public EntryRecord[] entries;
        public int validCount = 0;

        public EntryTable() {
            this.entries = new EntryRecord[20];
            for (int i = 0; i < 20; i++) {
                this.entries[i] = new EntryRecord();
            }
        }

        /**
         * bytes must be at least 724 long: a 4-byte prefix followed by 20 records of 36 bytes
         * each. validCount counts successful parses, but does not say where those entries are.
         */
        public void parseEntries(byte[] bytes) {
            byte[] record = new byte[36];
            int offset = 4;
            this.validCount = 0;
            for (int i = 0; i < 20; i++) {
                System.arraycopy(bytes, offset + (i * 36), record, 0, record.length);
                boolean parsed = entries[i].parse(record);
                if (parsed) this.validCount++;
            }
        }

    }

    /**
     * One 36-byte record: four single-byte fields followed by up to 32 bytes of text.
     */
    public static class EntryRecord implements Serializable {

        public int channel = 0;
        public int rssi = 0;
        public int auth = 0;
        public int ssidLength = 0;
        public String ssid = "";

        public EntryRecord() {
        }

        private String readText(byte[] bytes, int offset, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, offset, temp, 0, length);
            return ByteUtils.toTrimmedString(temp);
        }

        public boolean parse(byte[] bytes) {

            // Each of these is a signed byte, so rssi and the others range from -128 to 127.
            this.channel = bytes[0];
            this.rssi = bytes[1];
            this.auth = bytes[2];
            this.ssidLength = bytes[3];

            // A length of 1..32 fits in the 36-byte record after its 4-byte header. ssidLength comes
            // from a signed byte, so 0x80..0xFF are negative and rejected.
            boolean fitsRecord = this.ssidLength <= 32;
            boolean isPositive = this.ssidLength > 0;

            boolean isValidLength = fitsRecord & isPositive;

            if (isValidLength) {
                this.ssid = readText(bytes, 4, this.ssidLength);
                return true;
            }
            // On rejection, channel, rssi and auth keep the values just read. Entries are not
            // compacted, so rejected ones stay in place.
            this.ssid = "";
            this.ssidLength = 0;
            return false;
        }

    }

    /**
     * One 16-byte schedule record. The first four bytes are shared, and the layout of bytes 4..15
     * depends on type.
     */
    public static class SubRecord implements Serializable {

        private byte[] buffer = null;
        public int taskId = 0;
        public int type = 0;
        public int flagA = 0;
        public int flagB = 0;
        public int weekMask = 0;
        public int sunEndRef = 0;
        public int sunStartOffset = 0;
        public int sunEndOffset = 0;
        public int randomMode = 0;
        public int valueB = 0;
        public int weeklyStart = 0;
        public int weeklyEnd = 0;
        public long rangeStart = 0;
        public long rangeEnd = 0;
        public int sunStartRef = 0;
        public int sunWeekMask = 0;
        public int codeB = 0;
        public long randomStart = 0;
        public long randomEnd = 0;

        /**
         * Reads only four bytes. The long range comes from ByteUtils.bytesToLong, not from the
         * width on the wire.
         */
        private long readLong(byte[] bytes, int offset) {
            byte[] temp = new byte[4];
            System.arraycopy(bytes, offset, temp, 0, 4);
            return ByteUtils.bytesToLong(temp);
        }

        private int readInt(byte[] bytes, int offset) {
            byte[] temp = new byte[4];
            System.arraycopy(bytes, offset, temp, 0, 4);
            return ByteUtils.bytesToInt(temp);
        }

        private void writeInt(int value, int offset) {
            byte[] source = ByteUtils.intToBytes(value);
            System.arraycopy(source, 0, this.buffer, offset, source.length);
        }

        /**
         * A 16-byte input is needed for types 1, 3 and 4, which read up to offset 15. Type 2 reads
         * up to offset 11.
         */
        public void parse(byte[] bytes) {

            // Signed bytes, so values 0x80..0xFF become negative. SlotTable's type 1..4 filter
            // relies on this.
            this.taskId = bytes[0];
            this.type = bytes[1];
            this.flagA = bytes[2];
            this.flagB = bytes[3];

            // Any other type, including a negative one, updates only the four shared fields.
            // Fields for other types keep their earlier values.
            switch (this.type) {
                case 0x01:
                    this.weekMask = bytes[4];
                    this.valueB = bytes[5];
                    this.weeklyStart = readInt(bytes, 8);
                    this.weeklyEnd = readInt(bytes, 12);
                    break;
                case 0x02:
                    this.rangeStart = readLong(bytes, 4);
                    this.rangeEnd = readLong(bytes, 8);
                    break;
                case 0x03:
                    this.sunStartRef = bytes[4];
                    this.sunWeekMask = bytes[5];
                    this.sunEndRef = bytes[6];
                    this.codeB = bytes[7];
                    this.sunStartOffset = readInt(bytes, 8);
                    this.sunEndOffset = readInt(bytes, 12);
                    break;
                case 0x04:
                    this.randomMode = readInt(bytes, 4);
                    this.randomStart = readLong(bytes, 8);
                    this.randomEnd = readLong(bytes, 12);
                    break;
                case 0x00:
                    break;
            }

        }

        /**
         * The exact inverse of parse for each type, into a new 16-byte array on every call. Bytes
         * 6..7 for type 1 stay zero.
         */
        public byte[] encode() {
            this.buffer = new byte[16];
            this.buffer[0] = (byte) this.taskId;
            this.buffer[1] = (byte) this.type;
            this.buffer[2] = (byte) this.flagA;
            this.buffer[3] = (byte) this.flagB;
            switch (this.type) {
                case 0x01:
                    this.buffer[4] = (byte) this.weekMask;
                    this.buffer[5] = (byte) this.valueB;
                    writeInt(this.weeklyStart, 8);
                    writeInt(this.weeklyEnd, 12);
                    break;
                case 0x02:
                    // Only the low 32 bits of each long are written, matching the four bytes parse
                    // reads back.
                    writeInt((int) this.rangeStart, 4);
                    writeInt((int) this.rangeEnd, 8);
                    break;
                case 0x03:
                    this.buffer[4] = (byte) this.sunStartRef;
                    this.buffer[5] = (byte) this.sunWeekMask;
                    this.buffer[6] = (byte) this.sunEndRef;
                    this.buffer[7] = (byte) this.codeB;
                    writeInt(this.sunStartOffset, 8);
                    writeInt(this.sunEndOffset, 12);
                    break;
                case 0x04:
                    writeInt(this.randomMode, 4);
                    writeInt((int) this.randomStart, 8);
                    writeInt((int) this.randomEnd, 12);
                    break;
                case 0x00:
                    break;
            }
            return this.buffer;
        }

    }
}
