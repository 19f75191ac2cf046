/*
 * Carries a path string and a boolean flag, both exposed to Gson. It implements Parcelable so it
 * can be nested inside Addition's parcel, and the Parcel constructor must read path and then flag,
 * matching writeToParcel.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Defmask implements Parcelable {
    @Expose
    private String path;
    @Expose
    private boolean flag;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // The flag goes out as byte 1 or 0, and the Parcel constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    }

    public Defmask() {
    }

    protected Defmask(Parcel in) {
        this.path = in.readString();
        this.flag = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Defmask> CREATOR = new Parcelable.Creator<Defmask>() {
        @Override
        public Defmask createFromParcel(Parcel source) {
            return new Defmask(source);
        }

        @Override
        public Defmask[] newArray(int size) {
            return new Defmask[size];
        }
    };
}
