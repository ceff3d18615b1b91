/*
 * Holds a favourite channel: the BaseChannel fields plus an update stamp and a has-program flag,
 * both kept as strings. It can render itself as a seven-column table row, as a backup record, or
 * as a debug string. Sorting orders favourites by update stamp, largest first.
 */
package tw.com.privaza.chineseradio.controller;

public class FavoriteChannel extends BaseChannel implements Comparable<FavoriteChannel>{
	
	private String LST_Update, hasProgram;
	
	/**
	 * The columns come in a fixed order: the given position, then country, category, ID, name, MMS
	 * and type.
	 */
	public String[] getRowData(int channelPosition){
		String[] rowData = {
				String.valueOf(channelPosition),
				getCountryCode(),
				getCategoryName(),
				getChannelID(),
				getChannelName(),
				getChannelMMS(),
				getChannelType()
				};
		return rowData;
	}
	
	@Override
	public String toString() {
		return "FavoriteChannel [channelType=" + getChannelType() + ", countryCode=" + getCountryCode()
				+ ", categoryName=" + getCategoryName() + ", channelID="
				+ getChannelID() + ", channelName=" + getChannelName() + ", channelMMS="
				+ getChannelMMS() + ", LST_Update=" + getLST_Update() + ", hasProgram="
				+ getHasProgram() + ", hashCode=" + hashCode() + "]";
	}

	/**
	 * This is plain String order, reversed. With stamps "20" and "19", "20".compareTo("19") is
	 * positive and times -1 is negative, so "20" sorts first. Both stamps must be non-null.
	 */
	@Override
	public int compareTo(FavoriteChannel another) {
		// newest update first
		return getLST_Update().compareTo(another.getLST_Update()) * -1;
	}
	
	public String getBackupData(){
		// Fields are joined by commas, and the record ends with the full-width bar "｜", not the
		// ASCII "|".
		return getCountryCode() + "," + 
				getCategoryName() + "," + 
				getChannelID() + "," +
				getChannelName() + "," + 
				getChannelMMS() + "," + 
				getChannelType() + "｜";
	}

	public String getHasProgram() {
		return hasProgram;
	}

	public String getLST_Update() {
		return LST_Update;
	}

	public void setHasProgram(String hasProgram) {
		this.hasProgram = hasProgram;
	}
	


	public void setLST_Update(String lST_Update) {
		LST_Update = lST_Update;
	}

	/**
	 * Only the ID is set; the other fields stay as the no-argument constructor leaves them.
	 */
	public static FavoriteChannel getChannelObj(String ChannelID){
		FavoriteChannel objFavoriteChannel = new FavoriteChannel();
		objFavoriteChannel.setChannelID(ChannelID);
		return objFavoriteChannel;
	}
}
