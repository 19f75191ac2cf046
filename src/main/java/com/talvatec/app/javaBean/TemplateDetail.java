/*
 * Parcelable form of the detail reply: the result word and a Detail object. Gson reads them from
 * JSON through the @Expose fields, and a Parcel carries them between screens.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The get_diy_detail.do reply, {"result":"ok","detail":{...}}: the result word and the template
 * detail it carries.
 */
public class TemplateDetail implements Parcelable {
    @Expose
    private String result;
    @Expose
    private Detail detail;

    public Detail getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        // detail is written as a nested Parcelable together with its class name, so reading it
        // back needs Detail's class loader, as the constructor supplies. A null detail is written
        // and read back as null.
        dest.writeParcelable(this.detail, flags);
    }

    public TemplateDetail() {
    }

    protected TemplateDetail(Parcel in) {
        // Reads follow the write order: result first, then detail.
        this.result = in.readString();
        this.detail = in.readParcelable(Detail.class.getClassLoader());
    }

    public static final Parcelable.Creator<TemplateDetail> CREATOR = new Parcelable.Creator<TemplateDetail>() {
        @Override
        public TemplateDetail createFromParcel(Parcel source) {
            return new TemplateDetail(source);
        }

        @Override
        public TemplateDetail[] newArray(int size) {
            return new TemplateDetail[size];
        }
    };
}
