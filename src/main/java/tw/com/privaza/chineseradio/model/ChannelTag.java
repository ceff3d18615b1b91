/*
 * View tag for a favorite button: the channel ID, a state value (2 unmarked, 1 marked) and its
 * group.
 */
package tw.com.privaza.chineseradio.model;

public final class ChannelTag {
    public final String channelId;
    public int state;
    public int groupPosition = -1;

    public ChannelTag(String channelId, int stateMask, int groupPosition) {
        this.channelId = channelId;
        this.state = stateMask;
        this.groupPosition = groupPosition;
    }
}
