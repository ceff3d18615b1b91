package app.picture;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Charsets;

import java.util.Arrays;

import m4.HashUtils;

import n1.MetadataBuilder;
import n1.MetadataEntry;
import n1.Utf8Util;

import q1.HandlerFactory;
import q1.ParsableByteArray;

public final class PictureFrame implements MetadataEntry {
    public static final Parcelable.Creator<PictureFrame> CREATOR = new android.support.v4.media.a_2(24);

    public final int colors;
    public final String description;
    public final int depth;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;

    //parser from Parcel
    public PictureFrame(Parcel inParcel) {
        this.pictureType = inParcel.readInt();
        int i = HandlerFactory.SDK_VERSION;
        this.mimeType = inParcel.readString();
        this.description = inParcel.readString();
        this.width = inParcel.readInt();
        this.height = inParcel.readInt();
        this.depth = inParcel.readInt();
        this.colors = inParcel.readInt();
        this.pictureData = inParcel.createByteArray();
    }

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int depth, int colors, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.colors = colors;
        this.pictureData = pictureData;
    }

    public static PictureFrame fromParsableByteArray(ParsableByteArray parsableByteArray) {
        int pictureType = parsableByteArray.readInt();
        String mimeType = Utf8Util.normalize(parsableByteArray.readString(parsableByteArray.readInt(), Charsets.a));
        String description = parsableByteArray.readText(parsableByteArray.readInt());
        int width = parsableByteArray.readInt();
        int height = parsableByteArray.readInt();
        int depth = parsableByteArray.readInt();
        int colors = parsableByteArray.readInt();
        int pictureDataLength = parsableByteArray.readInt();
        byte[] pictureData = new byte[pictureDataLength];
        parsableByteArray.readBytes(pictureData, 0, pictureDataLength);

        return new PictureFrame(pictureType, mimeType, description, width, height, depth, colors, pictureData);
    }

    @Override
    public final boolean equals(Object other) {
        boolean equals = false;
        if (this == other) {
            return true;
        }
        if (other == null || PictureFrame.class != other.getClass()) {
            return false;
        }
        PictureFrame otherPictureFrame = (PictureFrame) other;

        if (this.pictureType == otherPictureFrame.pictureType
                && this.mimeType.equals(otherPictureFrame.mimeType)
                && this.description.equals(otherPictureFrame.description)
                && this.width == otherPictureFrame.width
                && this.height == otherPictureFrame.height
                && this.depth == otherPictureFrame.depth
                && this.colors == otherPictureFrame.colors
                && Arrays.equals(this.pictureData, otherPictureFrame.pictureData)) {
            equals = true;
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.pictureData) + ((((((((HashUtils.combine(this.description, HashUtils.combine(this.mimeType, (this.pictureType + 527) * 31, 31), 31) + this.width) * 31) + this.height) * 31) + this.depth) * 31) + this.colors) * 31);
    }

    @Override
    public final void populateMediaMetadata(MetadataBuilder builder) {
        builder.addPicture(this.pictureType, this.pictureData);
    }

    @Override
    public final String toString() {
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }

    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(this.pictureType);
        outParcel.writeString(this.mimeType);
        outParcel.writeString(this.description);
        outParcel.writeInt(this.width);
        outParcel.writeInt(this.height);
        outParcel.writeInt(this.depth);
        outParcel.writeInt(this.colors);
        outParcel.writeByteArray(this.pictureData);
    }
}
