package com.brinovio.core;

public class EPMediaUtils {

    /**
     * 转换到启动播放器参数
     */
    public static String castParamsToPath(int datatype, int videofmt, int videoframerate, int videowidth, int videoheight,
                                          int videoiframeinterval, int audiofmt, int audiochannels, int audiosamplerate, int audiobitspersample) {
        // Builds one string: the "jaldezo:" prefix, then the ten values joined by "@" in parameter
        // order. For example, datatype 1, videofmt 2 and so on gives "jaldezo:@1@2@...".
        // Reordering parameters changes the string.
        return "jaldezo:@"+
                datatype + "@" +
                videofmt + "@" +
                videoframerate + "@" +
                videowidth + "@" +
                videoheight + "@" +
                videoiframeinterval + "@" +
                audiofmt + "@" +
                audiochannels + "@" +
                audiosamplerate + "@" +
                audiobitspersample;
    }
}
