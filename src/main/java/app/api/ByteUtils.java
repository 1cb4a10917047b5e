/*
 * Static helpers convert between little-endian byte arrays and Java numbers, build and read space-
 * or zero-terminated text fields, and turn address bytes into text. No method keeps state.
 */
package app.api;

import java.io.UnsupportedEncodingException;

public abstract class ByteUtils {
    public static String formatMac(byte[] bytes) {
        return String.format("",
                bytes[0] & 0xff, bytes[1] & 0xff, bytes[2] & 0xff,
                bytes[3] & 0xff, bytes[4] & 0xff, bytes[5] & 0xff);
    }

    /**
     * Reads b[0..3] least significant first, masking each byte so the result is unsigned:
     * {0xFF,0,0,0} gives 255 and four 0xFF bytes give 4294967295. Fewer than four elements throw
     * ArrayIndexOutOfBoundsException.
     */
    public static long bytesToLong(byte[] b) {
        return ((((long) b[3] & 0xff) << 8 | (long) b[2] & 0xff) << 8 |
               (long) b[1] & 0xff) << 8 | (long) b[0] & 0xff;
    }

    public static int bytesToInt(byte[] b) {
        // b[3] is left unmasked because its sign-extended high bits are shifted out, so the result
        // is a signed int: four 0xFF bytes give -1.
        return ((b[3] << 8 | b[2] & 0xff) << 8 | b[1] & 0xff) << 8 | b[0] & 0xff;
    }

    /**
     * Stops at the first zero byte, or uses the whole array if none is found, and maps each byte
     * to a char in 0–255 without multibyte decoding.
     */
    public static String toCString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            if (b == 0) {
                break;
            }

            buffer.append((char)(b & 0xff));
        }

        return buffer.toString();
    }

    /**
     * Appends spaces until the default-charset byte length reaches length, and never truncates, so
     * longer input comes back at full size.
     */
    public static byte[] padRight(String s, int length) {
        while (s.getBytes().length < length) {
            s += " ";
        }

        return s.getBytes();
    }

    /**
     * The padding length is measured in default-charset bytes, while the returned bytes are UTF-8.
     */
    public static byte[] padRightUtf8(String s, int length) {
        while (s.getBytes().length < length) {
            s += " ";
        }

        byte[] result = null;
        try {
            result = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {}

        return result == null ? s.getBytes() : result;
    }

    /**
     * Low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[] {
                (byte)(value & 0xff),
                (byte)((value >> 8) & 0xff),
        };
    }

    /**
     * Little-endian, the reverse of bytesToInt.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Masking prints byte 0xC0 as 192 instead of -64.
     */
    public static String formatIp(byte[] bytes) {
        return String.format("%d.%d.%d.%d", bytes[0] & 0xff, bytes[1] & 0xff, bytes[2] & 0xff, bytes[3] & 0xff);
    }

    /**
     * trim removes leading and trailing chars up to U+0020, which covers the padding spaces and
     * NUL bytes.
     */
    public static String toTrimmedString(byte[] b) {
        String result = "";
        try {
            result = new String(b, "utf-8");
        } catch (UnsupportedEncodingException e) {}

        return result.trim();
    }
}
