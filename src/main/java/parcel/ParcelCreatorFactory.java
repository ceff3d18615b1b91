/*
 * Rebuilds the app's channel and recording models from parcels, choosing the class by the kind
 * fixed at construction.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.audio.effects.RecordingItem;
import tw.com.privaza.chineseradio.controller.BaseChannel;

/**
 * The Parcelable creator of the app's parcelable models; kind 17 makes channels, kind 18 recordings.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {

    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Any kind other than 18 yields a BaseChannel, so kind 17 and any unknown kind both read a
        // channel.
        return kind == 18 ? new RecordingItem(in) : new BaseChannel(in);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 18 ? new RecordingItem[size] : new BaseChannel[size];
    }
}
