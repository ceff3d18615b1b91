/*
 * Wraps one channel ID for use as a favorite button's view tag.
 */
package tw.com.privaza.chineseradio.model;

public final class ChannelIdHolder {
    public final String channelId;

    public ChannelIdHolder(String channelId) {
        this.channelId = channelId;
    }
}
