/*
 * Builds a 32-byte little-endian version request whose first four bytes hold reverse and whose
 * other 28 bytes are zero.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VersionRequest {
	private static final int Data_Size = 32;
	int reverse;

	/**
	 * The catch leaves res null, so callers get either the 32 bytes or null.
	 */
	public static byte[] packetDataByte(int reverse){
		_TLV_V_VersionRequest tlvVersionRequest = new _TLV_V_VersionRequest();
		tlvVersionRequest.reverse = reverse;
		byte[] res = null;
		try {
			res = tlvVersionRequest.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;

	}

	private byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size );
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(reverse);

		return byteBuffer.array();
	}
}
