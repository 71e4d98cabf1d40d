/*
 * Reads a download reply header as two little-endian ints, result then length, from the first
 * eight bytes of data; shorter data throws BufferUnderflowException.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordResponse {
	public int result;
	public int length;
	
	public static _TLV_V_DownloadRecordResponse deserialize(byte[] data) throws IOException {
		_TLV_V_DownloadRecordResponse daHead = new _TLV_V_DownloadRecordResponse();
		ByteBuffer infoBuffer = ByteBuffer.wrap(data);
		infoBuffer.order(ByteOrder.LITTLE_ENDIAN);

		daHead.result = infoBuffer.getInt();
		daHead.length = infoBuffer.getInt();

		return daHead;
	}

	
}
