package glnk.client;

/**
 * Hands the native context of a DataChannel to subclasses outside this package.
 */
public abstract class DataChannelProvider {

    /**
     * Lets subclasses in other packages read a channel's context. This class keeps no state of its
     * own.
     */
    protected long provide(DataChannel channel) {
        return channel.getChannelContext();
    }
}
