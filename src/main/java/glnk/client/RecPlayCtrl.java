package glnk.client;

/**
 * Playback control commands; value() is the command code sent to the device.
 */
public enum RecPlayCtrl {
    Play_Ctrl_Start(1),
    Play_Ctrl_Pause(2),
    Play_Ctrl_Resume(3),
    Play_Ctrl_Stop(4),
    Play_Ctrl_Plus(5),
    Play_Ctrl_Minus(6),
    Play_Ctrl_SeekTo(7);

    private final int value;

    RecPlayCtrl(int value) {
        this.value = value;
    }

    /**
     * Use value() and not ordinal(). Play_Ctrl_Start sends 1 while its ordinal is 0, so changing a
     * number here changes the command sent.
     */
    public int value() {
        return value;
    }
}
