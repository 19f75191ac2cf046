package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Position and size of an item on its page, in page units, and its rotation in degrees. The field
 * names are the JSON keys x, y, width, height and rotation, which other code reads back from JSON.
 */
public class Location implements Parcelable {
    @Expose
    private double x;
    @Expose
    private double y;
    @Expose
    private double width;
    @Expose
    private double height;
    @Expose
    private int rotation;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        dest.writeInt(this.rotation);
    }

    public Location() {
    }

    protected Location(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.rotation = in.readInt();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
