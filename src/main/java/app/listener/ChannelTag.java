package app.listener;

/**
 * Tag of a search result's favourite star (SearchResultAdapter): the row's index in
 * GlobalSearchActivity.channelList, the channel id and the star's state, "selected" for a
 * favourite and "unselected" otherwise.
 */
public final class ChannelTag {
    public final int channelIndex;
    public final String channelId;
    public final String state;

    public ChannelTag(int channelIndex, String channelId, String state) {
        this.channelIndex = channelIndex;
        this.channelId = channelId;
        this.state = state;
    }
}
