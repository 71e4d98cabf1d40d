package glnk.client;

/**
 * Video part of the switch-stream reply, filled by GlnkSwitchRespFormat.
 */
public class OWSP_VideoDataFormat {
    /**
     * The byte fields are signed in Java. Mask them with 0xFF to read values above 127.
     */
    public int codec;
    public int bitrate;
    public short width;
    public short height;
    public byte framerate;
    public byte colorDepth;
    public byte frameInterval;
    public byte reserve;
}
