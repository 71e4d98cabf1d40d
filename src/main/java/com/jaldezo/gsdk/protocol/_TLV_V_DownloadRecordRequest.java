/*
 * Builds little-endian binary request packets for downloading a file: a four-byte zero header, the
 * file name in a fixed 260-byte field, then four one-byte fields, one of them command.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordRequest {
	
	public static final int Data_Size = 269;
	public String filename;
	public byte command;
	private byte channelId;
	private int deviceId;
    private byte index;
	private byte mode;
	
	
	/**
	 * Packs 269 bytes: int 0, 260 name bytes, then 0, command, 1 and 0, leaving the last byte
	 * zero. Names of 260 bytes or more are cut to exactly 260 with no terminator, while shorter
	 * ones get a 0 terminator and zero padding, e.g. a 5-byte name fills 5 + 1 + 254 = 260. It
	 * uses the filename field and the platform default charset.
	 */
	public byte[] serialize() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);


		byteBuffer.putInt(0);

		
		//String 填充

		byte[] file = filename.getBytes();
		if (file.length >= 260) {
			byteBuffer.put(file,0,260);
		}else{
			byteBuffer.put(file);
			byteBuffer.put((byte)0);
			byteBuffer.put(new byte[259 - file.length]);
		}
		
		byteBuffer.put((byte)0);
		byteBuffer.put(command);
		byteBuffer.put((byte)1);
		byteBuffer.put((byte)0);
		return byteBuffer.array();
	}

    /**
     * Same layout built from the filename argument rather than the field, with mode in place of
     * the constant 1, in a 296-byte buffer whose last 28 bytes stay zero.
     */
    public byte[] serialize(String filename) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(296);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0);
		byte[] file = filename.getBytes();
		if (file.length >= 260) {
			buf.put(file,0,260);
		}else{
			buf.put(file);
			buf.put((byte)0);
			buf.put(new byte[259 - file.length]);
		}
		
		buf.put((byte)0);
		buf.put(command);
		buf.put(mode);
		buf.put((byte)0);
		
		return buf.array();
	}
}
