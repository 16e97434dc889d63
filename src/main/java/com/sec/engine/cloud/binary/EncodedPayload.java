/*
 * Builds the byte form of one record in the binary scan body, with a five-byte header in front of
 * the data.
 */
package com.sec.engine.cloud.binary;

/**
 * Record of one type byte, a big-endian 4-byte length and the data bytes.
 */
public final class EncodedPayload {

	public final byte type;
	public final int length;
	public final byte[] data;

	public EncodedPayload(byte type, int length, byte[] data) {
		this.type = type;
		this.length = length;
		this.data = data;
	}

	/**
	 * Returns null for null or empty data. The length field comes from the constructor's length,
	 * not from data.length, while the data is copied whole; e.g. type 2 with length 256 gives the
	 * header 02 00 00 01 00.
	 */
	public final byte[] encode() { 

		byte[] dataBytes = data;

		if (dataBytes == null || dataBytes.length == 0) {
			return null;

		} else {

			byte[] marker = new byte[1];

			marker[0] = type;

			byte[] lengthBytes = new byte[4];

			int res = length;

			lengthBytes[0] = (byte)((res >> 24) & 0xFF);
			lengthBytes[1] = (byte)((res >> 16) & 0xFF);
			lengthBytes[2] = (byte)((res >> 8) & 0xFF);
			lengthBytes[3] = (byte)(res & 0xFF);

			byte[] result = new byte[1 + 4 + dataBytes.length];

			System.arraycopy(marker, 0, result, 0, 1);

			System.arraycopy(lengthBytes, 0, result, 1, 4);

			System.arraycopy(data, 0, result, 1+4, data.length);

			return result;
		}
	}
}
