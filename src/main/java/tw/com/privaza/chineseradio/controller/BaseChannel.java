/*
 * A plain record of six channel strings (country code, category, ID, name, MMS and type) that can
 * travel between Android components by Java serialization or as a Parcel. Identity rests on the
 * channel ID alone, since equals and hashCode ignore the other five fields. The Parcel constructor
 * must read the fields in the same order that writeToParcel writes them.
 */
package tw.com.privaza.chineseradio.controller;

import parcel.ParcelCreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseChannel implements Serializable, Parcelable {

    /**
     * Changing this value makes streams serialized with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3939883L;

    private String countryCode;
    private String categoryName;
    private String channelID;
    private String channelName;
    private String channelMMS;
    private String channelType;

    /**
     * All six fields start null here until the setters fill them.
     */
    public BaseChannel(){}

    public BaseChannel (String countryCode,
                        String categoryName,
                        String channelID,
                        String channelName,
                        String channelMMS,
                        String channelType) {

        this.countryCode = countryCode;
        this.categoryName = categoryName;
        this.channelID = channelID;
        this.channelName = channelName;
        this.channelMMS = channelMMS;
        this.channelType = channelType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelMMS() {
        return channelMMS;
    }

    public void setChannelMMS(String channelMMS) {
        this.channelMMS = channelMMS;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public int hashCode() {
        // The hash comes only from channelID plus a constant, so it agrees with equals: two
        // channels with equal IDs hash alike whatever their names. channelID must be non-null when
        // this is called.
        return channelID.hashCode() + 469;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof also accepts subclasses, so a subclass instance with the same ID compares
        // equal to a plain BaseChannel.
        if (!(obj instanceof BaseChannel))
            return false;

        BaseChannel other = (BaseChannel) obj;
        // Only the IDs are compared, so two channels with ID "A" but different names or MMS values
        // are equal. This channel's ID must be non-null.
        return this.getChannelID().equals(other.getChannelID());
    }

    @Override
    public String toString() {
        // channelType is left out of this text.
        return "BaseChannel ["
                + "countryCode=" + countryCode
                + ", categoryName=" + categoryName
                + ", channelID=" + channelID
                + ", channelName=" + channelName
                + ", channelMMS=" + channelMMS
                + "]";
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // This write order is the parcel layout, and it must match the read order in the Parcel
        // constructor.
        dest.writeString(this.countryCode);
        dest.writeString(this.categoryName);
        dest.writeString(this.channelID);
        dest.writeString(this.channelName);
        dest.writeString(this.channelMMS);
        dest.writeString(this.channelType);
    }

    public BaseChannel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. Reordering either side shifts every
        // later field into the wrong member.
        this.countryCode = in.readString();
        this.categoryName = in.readString();
        this.channelID = in.readString();
        this.channelName = in.readString();
        this.channelMMS = in.readString();
        this.channelType = in.readString();
    }

    /**
     * Parcelable classes must expose this static CREATOR so that instances can be rebuilt from a
     * Parcel.
     */
    public static final Parcelable.Creator<BaseChannel> CREATOR = new ParcelCreatorFactory(17);

}
