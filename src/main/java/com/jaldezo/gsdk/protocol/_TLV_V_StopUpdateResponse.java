/*
 * Parses a stop-update reply: result is the first four bytes as a little-endian int, and resever
 * is not read from data, so it stays two zero bytes.
 */
package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_StopUpdateResponse {
	
	public int result;
	public byte[] resever = new byte[2];

	public _TLV_V_StopUpdateResponse(byte[] data) {
		{
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			this.result = byteBuffer.getInt();
		}

	}

	
}
