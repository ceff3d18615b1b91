/*
 * Shared static state: country name and code arrays, and the highlighted channel IDs set.
 */
package tw.com.privaza.chineseradio.model;

import java.util.HashSet;

public abstract class ChannelSelection {
    public static String[] countryNames;
    public static String[] countryCodes;
    public static HashSet<String> highlightedChannelIds = new HashSet<>();
}
