/*
 * The two kinds of channel list: ordinary radio channels and favorites.
 */
package app.audio.effects;

public enum ChannelType
{
	RadioChannel,
    FavoriteChannel;
}
