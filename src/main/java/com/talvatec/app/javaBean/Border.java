/*
 * Parcelable value holding a frame's stroke width and colour. Gson fills it through the @Expose
 * fields, and it is passed between screens through a Parcel.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Frame drawn around an image item: stroke width and colour (an ARGB int, as Paint.setColor takes).
 */
public class Border implements Parcelable {
    @Expose
    private double borderSize;
    @Expose
    private int borderColor;

    public double getBorderSize() {
        return borderSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: the double first, then the int.
        // Swapping the order on one side misreads both values.
        dest.writeDouble(this.borderSize);
        dest.writeInt(this.borderColor);
    }

    public Border() {
    }

    protected Border(Parcel in) {
        this.borderSize = in.readDouble();
        this.borderColor = in.readInt();
    }

    /**
     * Parcel and intent extras use CREATOR to rebuild a Border through the protected constructor.
     */
    public static final Parcelable.Creator<Border> CREATOR = new Parcelable.Creator<Border>() {
        @Override
        public Border createFromParcel(Parcel source) {
            return new Border(source);
        }

        @Override
        public Border[] newArray(int size) {
            return new Border[size];
        }
    };
}
