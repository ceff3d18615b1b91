package flags;

/**
 * Bit tests on int state masks (ChannelTag.state of the channel list's star).
 */
public final class BitFlags {

    private BitFlags() {
    }

    /** True when every bit of flag is set in value. */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
