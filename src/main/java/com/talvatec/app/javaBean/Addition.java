/*
 * Holds three values attached to a design record: a nested Defmask, a free-text addinfo string and
 * a thirdorderno string. Gson reads and writes all three fields when it is set to require @Expose.
 * The Parcelable methods let an Addition travel between Android components, and the Parcel
 * constructor reads the fields in the exact order writeToParcel wrote them.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Addition implements Parcelable {
    @Expose
    private Defmask defmask;
    @Expose
    private String addinfo;
    @Expose
    private String thirdorderno;

    public void setDefmask(Defmask defmask) {
        this.defmask = defmask;
    }

    public Defmask getDefmask() {
        return defmask;
    }

    public void setAddinfo(String addinfo) {
        this.addinfo = addinfo;
    }

    public String getAddinfo() {
        return addinfo;
    }

    public void setThirdorderno(String thirdorderno) {
        this.thirdorderno = thirdorderno;
    }

    public String getThirdorderno() {
        return thirdorderno;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defmask is written as a nested Parcelable, so the reading side needs Defmask's class
        // loader, which the Parcel constructor supplies.
        dest.writeParcelable(this.defmask, flags);
        dest.writeString(this.addinfo);
        dest.writeString(this.thirdorderno);
    }

    public Addition() {
    }

    protected Addition(Parcel in) {
        this.defmask = in.readParcelable(Defmask.class.getClassLoader());
        this.addinfo = in.readString();
        this.thirdorderno = in.readString();
    }

    public static final Parcelable.Creator<Addition> CREATOR = new Parcelable.Creator<Addition>() {
        @Override
        public Addition createFromParcel(Parcel source) {
            return new Addition(source);
        }

        @Override
        public Addition[] newArray(int size) {
            return new Addition[size];
        }
    };
}
