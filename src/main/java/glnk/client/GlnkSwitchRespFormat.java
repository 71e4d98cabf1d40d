/*
 * Decodes a fixed 24-byte little-endian stream-switch reply into a device id, a channel and a
 * video format, then exposes them through getters. The layout is int id (4) + short channel (2) +
 * short reserve (2) + int codec (4) + int bitrate (4) + short width (2) + short height (2) + four
 * single bytes (4) = 24. Both reserve fields are read so later offsets line up, but no getter
 * exposes them.
 */
package glnk.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 功能描述：转发应答格式
 */

public class GlnkSwitchRespFormat {
	// 设备Id
	private int deviceId;
	// 通道号
	private short channel;
	// 预留字段
	private short reserve;
	// 视频格式
	private OWSP_VideoDataFormat videoFormat;

	public static GlnkSwitchRespFormat getGlnkSwitchRespFormat(byte[] data) throws IOException {

		// Input of any length other than exactly 24 yields null instead of a partial parse.
		if (data == null || data.length != 24) {
			return null;
		}

		GlnkSwitchRespFormat daHead = new GlnkSwitchRespFormat();
		daHead.videoFormat = new OWSP_VideoDataFormat();
		ByteBuffer buf = ByteBuffer.wrap(data);
		// This must be set before any read, because ByteBuffer defaults to big-endian. Without it,
		// an id stored as bytes 01 00 00 00 would read as 16777216 instead of 1.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		daHead.deviceId = buf.getInt();
		daHead.channel = buf.getShort();
		daHead.reserve = buf.getShort();
		daHead.videoFormat.codec = buf.getInt();
		daHead.videoFormat.bitrate = buf.getInt();
		daHead.videoFormat.width = buf.getShort();
		daHead.videoFormat.height = buf.getShort();
		// Single bytes and shorts are signed in Java, and the int getters keep the sign. A
		// framerate byte of 0xC8 reads as -56, and a width of 40000 stored in a short reads as
		// -25536.
		daHead.videoFormat.framerate = buf.get();
		daHead.videoFormat.colorDepth = buf.get();
		daHead.videoFormat.frameInterval = buf.get();
		daHead.videoFormat.reserve = buf.get();
		return daHead;
	}

	/**
	 * 功能描述：获取设备ID
	 * 
	 * @return 设备ID
	 */
	public int GetDeviceId() {
		return deviceId;
	}

	/**
	 * 功能描述：获取通道号
	 * 
	 * @return 通道号
	 */
	public short GetChannel() {
		return channel;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 功能描述：获取视频编码ID
	 * 
	 * @return 视频编码ID
	 */
	public int GetVideoCodec() {
		return videoFormat.codec;
	}

	/**
	 * 功能描述：获取视频码率
	 * 
	 * @return 视频码率
	 */
	public int GetVideoBitrate() {
		return videoFormat.bitrate;
	}

	/**
	 * 功能描述：获取图像宽
	 * 
	 * @return 图像宽
	 */
	public int GetVideoWidth() {
		return videoFormat.width;
	}

	/**
	 * 功能描述：获取图像高
	 * 
	 * @return 图像高
	 */
	public int GetVideoHeight() {
		return videoFormat.height;
	}

	/**
	 * 功能描述：获取帧率
	 * 
	 * @return 帧率
	 */
	public int GetVideoFramerate() {
		return videoFormat.framerate;
	}

	/**
	 * 功能描述：获取图像色彩深度
	 * 
	 * @return 图像色彩深度
	 */
	public int GetVideoColorDepth() {
		return videoFormat.colorDepth;
	}

	/**
	 * 功能描述：获取图像关键帧间隔
	 * 
	 * @return 图像关键帧间隔
	 */
	public int GetVideoFrameInterval() {
		return videoFormat.frameInterval;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////

}
