/*
 * Parses a version-progress reply as three consecutive little-endian ints, status, totalSize and
 * currentLength, from the first twelve bytes; resever is not read from data.
 */
package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class _TLV_V_VersionProgressResponse {
	public int status;
	public int totalSize;
	public int currentLength;
	public byte[] resever = new byte[2];

	public _TLV_V_VersionProgressResponse(byte[] data) {
		{
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			this.status =  byteBuffer.getInt();
			this.totalSize = byteBuffer.getInt();
			this.currentLength = byteBuffer.getInt();
		}

	}

	/**
	 * Lists all four fields for logging; resever shows two zero bytes unless a caller set it
	 * directly.
	 */
	@Override
	public String toString() {
		return "_TLV_V_VersionProgressResponse [status=" + status
				+ ", totalSize=" + totalSize + ", currentLength="
				+ currentLength + ", resever=" + Arrays.toString(resever)
				+ "]";
	}

	
	
}
