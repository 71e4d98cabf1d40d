/*
 * Copies the first 256 bytes of a version reply unchanged into VersionBuf; data shorter than 256
 * bytes makes System.arraycopy throw, and bytes past 256 are ignored.
 */
package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VersionResponse {
	private final static int Data_Size = 256;
	public byte[] VersionBuf = new byte[Data_Size];

	public _TLV_V_VersionResponse(byte[] data) {
		{
			ByteBuffer infoBuffer = ByteBuffer.wrap(data);
			infoBuffer.order(ByteOrder.LITTLE_ENDIAN);

			System.arraycopy(data, 0, VersionBuf, 0, Data_Size);
		}
	}
}
