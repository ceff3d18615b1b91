/*
 * A recorded file entry that sorts newest first and can travel between components as a Parcel or
 * be serialized. Its calendar is parsed from the file name when possible and otherwise comes from
 * a millisecond value passed in. The Parcel constructor and writeToParcel must keep the same field
 * order, and compareTo needs both items to have a calendar.
 */
package app.audio.effects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreatorFactory;

import java.io.Serializable;
import java.util.Calendar;

public final class RecordingItem implements Parcelable, Serializable, Comparable
{
	public final String fileName;
	public final int index;
	public Uri uri;
	public long timestamp;
	public Calendar calendar;
	
	/**
	 * Reads in the order writeToParcel writes: name, index, timestamp, uri, calendar. Changing one
	 * side alone misreads every field after the change.
	 */
	public RecordingItem(Parcel in)
    {
        fileName = in.readString();
        index = in.readInt();
        timestamp = in.readLong();
        uri = Uri.CREATOR.createFromParcel(in);
        calendar = (Calendar) in.readSerializable();
    }

    public static final Parcelable.Creator<RecordingItem> CREATOR = new ParcelCreatorFactory(18);
    
    @Override 
    public final int describeContents(){return 0;}
 
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeString(fileName);
        out.writeInt(index);
        out.writeLong(timestamp);
        Uri.writeToParcel(out, uri);
        out.writeSerializable(calendar);
    }
	
	/**
	 * The Integer index is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public RecordingItem(String fileName, long timestamp, Uri uri, Integer index, long milliseconds)
	{
		this.fileName = fileName;
		this.timestamp = timestamp;
		this.uri = uri;
		this.index = index;
		parseDateFromName(milliseconds);
	}
	
	/**
	 * Leaves uri unset, so it stays null.
	 */
	public RecordingItem(String fileName, long timestamp, Integer index, long milliseconds)
    {
        this.fileName = fileName;
        this.timestamp = timestamp;
		this.index = index;
        parseDateFromName(milliseconds);
    }

    public final void parseDateFromName(long milliseconds){
        try {
            calendar = Calendar.getInstance();
            // Only the piece between the first and second underscore is read. After removing
            // ".mp3", a 12-digit piece is read as year, month, day, hour and minute, and a
            // 14-digit piece adds seconds.
            String[] arr = fileName.split("_");
            if (arr.length >= 2) {
                String dateString = arr[1].replace(".mp3", ""); // yyyyMMddHHmm or yyyyMMddHHmmss
                int year;
                int month;
                int day;
                int hour;
                int min;
                int sec;
                if (dateString.length() == 12) {
                    year = Integer.parseInt(dateString.substring(0, 4));
                    // Calendar months start at 0, so the digits "01" become 0, which is January.
                    month = Integer.parseInt(dateString.substring(4, 6)) - 1;
                    day = Integer.parseInt(dateString.substring(6, 8));
                    hour = Integer.parseInt(dateString.substring(8, 10));
                    min = Integer.parseInt(dateString.substring(10, 12));
                    calendar.set(year, month, day, hour, min);
                } else if (dateString.length() == 14) {
                    year = Integer.parseInt(dateString.substring(0, 4));
                    month = Integer.parseInt(dateString.substring(4, 6)) - 1;
                    day = Integer.parseInt(dateString.substring(6, 8));
                    hour = Integer.parseInt(dateString.substring(8, 10));
                    min = Integer.parseInt(dateString.substring(10, 12));
					sec = Integer.parseInt(dateString.substring(12, 14));
                    calendar.set(year, month, day, hour, min, sec);
                } else {
					// Any other length, or a name with no underscore, falls back to the given
					// milliseconds.
					calendar.setTimeInMillis(milliseconds);
				}
            } else {
				calendar.setTimeInMillis(milliseconds);
			}
        } catch (Exception e) {
            // If a non-numeric piece makes parseInt throw, the calendar keeps the current time
            // that getInstance gave it.
            e.printStackTrace();
        }
    }

    @Override
	public final String toString()
	{
		return fileName;
	}

    @Override
    public final int compareTo(Object o)
    {
        // The result is negated so that sorting puts later recordings first.
        return -calendar.compareTo(((RecordingItem)o).calendar);
    }
}
