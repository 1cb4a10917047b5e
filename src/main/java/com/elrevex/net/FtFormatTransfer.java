/*
 * Static helpers that move ints, shorts and strings between Java values and fixed-size byte
 * fields. The int and short writers and the C-string reader pass through to ByteUtils; the rest is
 * done here.
 */
package com.elrevex.net;

import app.api.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * Little-endian conversions for the Ft records. Strings are read up to the first zero byte and
 * written into a zero-filled array of the given length.
 */
public class FtFormatTransfer {
	public static int byteToint_LH(byte[] b) {
		return ByteUtils.bytesToInt(b);
	}

	public static byte[] intTobyte_LH(int n) {
		return ByteUtils.intToBytes(n);
	}

	public static short lBytesToShort(byte[] b) {
		// Reads only b[0] and b[1], low byte first, with masks that stop sign extension: {0x34,
		// 0x12} gives 0x1234 and {0xFF, 0xFF} gives -1.
		return (short) ((b[1] & 0xff) << 8 | b[0] & 0xff);
	}

	public static byte[] shortTobyte_LH(short n) {
		return ByteUtils.shortToBytes(n);
	}

	public static String bytesToString(byte[] b) {
		return ByteUtils.toCString(b);
	}

	public static byte[] stringToBytes(String s, int length) {
		byte[] result = new byte[length];
		// Uses the platform default charset. Input of length bytes or more fills the array with no
		// zero terminator.
		byte[] bytes = s.getBytes();
		System.arraycopy(bytes, 0, result, 0, Math.min(length, bytes.length));
		return result;
	}

	public static String bytesToUTF8String(byte[] b) {
		int length = 0;
		// Stops at the first zero byte or at the array's end, so a field with no zero uses all its
		// bytes.
		while (length < b.length && b[length] != 0) {
			length++;
		}
		return new String(b, 0, length, StandardCharsets.UTF_8);
	}

	public static byte[] stringToUTF8Bytes(String s, int length) {
		byte[] result = new byte[length];
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		// Truncation counts UTF-8 bytes, not characters: a 3-character, 5-byte name copied into
		// length 4 keeps 4 bytes.
		System.arraycopy(bytes, 0, result, 0, Math.min(length, bytes.length));
		return result;
	}
}
