package app.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result code and data returned by an activity.
 */
public final class ActivityResult implements Parcelable
{
    public static final Creator<ActivityResult> CREATOR = new android.support.v4.media.a_2(5);

    public final int resultCode;
    public final Intent data;

    /**
     * Generate a new ActivityResult object.
     *
     * @param data       The data returned by the activity.
     * @param resultCode The overall result of the activity.
     */
    public ActivityResult(Intent data, int resultCode)
    {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final String toString()
    {
        // Known codes print by name and others as the number, e.g. 7 gives resultCode=7.
        return "ActivityResult{"
            + "resultCode="
            + (resultCode == Activity.RESULT_OK
                ? "RESULT_OK" : resultCode ==  Activity.RESULT_CANCELED
                    ? "RESULT_CANCELED" : String.valueOf(resultCode))
            + ", "
            + "data="
            + data
            + '}';
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(resultCode);
        // A 0/1 marker comes before the intent so a null data can be written. A reader must read
        // the code, then the marker, then the intent only when the marker is 1.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null)
        {
            data.writeToParcel(dest, flags);
        }
    }
}
