package com.lorvomex.discolordj;

public class BytesUtils {

	/**
	 * Hex text for the logs, e.g. "AA 55 00 0B 01"; "null" for no bytes.
	 */
	public static String BytesToString(byte[] bytes) {
		if (bytes == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The big-endian 16-bit value at offset and offset + 1.
	 */
	public static short byteToShort(byte[] bytes, int offset) {
		return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
	}
}
