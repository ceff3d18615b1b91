/*
 * Holds one channel of the radio list: the BaseChannel fields plus a numeric state that starts at
 * 1 and a has-program flag. Lists of it sort by channel name through CollatorComparator.
 * compareTaiwan gives a Taiwan-locale collation for any two strings.
 */
package tw.com.privaza.chineseradio.controller;

import sorting.CollatorComparator;

import java.text.Collator;
import java.util.Locale;

public class RadioChannel extends BaseChannel implements Comparable<RadioChannel> {
	
	private int channelState = 1;
	private String hasProgram;

	public int getChannelState() {
		return channelState;
	}

	public String getHasProgram() {
		return hasProgram;
	}

	public void setChannelState(int channelState) {
		this.channelState = channelState;
	}

	public void setHasProgram(String hasProgram) {
		this.hasProgram = hasProgram;
	}

	@Override
	public String toString() {
		return "RadioChannel [channelType=" + getChannelType() + ", countryCode=" + getCountryCode()
				+ ", categoryName=" + getCategoryName() + ", channelID="
				+ getChannelID() + ", channelName=" + getChannelName() + ", channelMMS="
				+ getChannelMMS() + ", hasProgram=" + getHasProgram() + ", hashCode="
				+ hashCode() + ", channelState=" + getChannelState() + "]";
	}

	@Override
	public int compareTo(RadioChannel another) {
		// A new comparator is built on each call, so a sort builds one per comparison.
		return new CollatorComparator(7).compare(getChannelName(), another.getChannelName());
	}
	
    public static int compareTaiwan(String s1, String s2) {
        return Collator.getInstance(Locale.TAIWAN).compare(s1, s2);
    }

	public static RadioChannel getChannelObj(String ChannelID){
		RadioChannel objRadioChannel = new RadioChannel();
		objRadioChannel.setChannelID(ChannelID);
		return objRadioChannel;
	}
	
	public RadioChannel() {
		super();
	}

	/**
	 * The arguments go to BaseChannel in the same order as the columns FavoriteChannel.getRowData
	 * emits after the position.
	 */
	public RadioChannel(String countryCode, String categoryName, String channelID, String channelName,
			String channelMMS, String channelType) {
		super(countryCode, categoryName, channelID, channelName, channelMMS, channelType);
	}
	
}
