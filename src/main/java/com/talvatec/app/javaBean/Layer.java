package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The layer object of an item. The app reads none of its values, so it carries none, and an item's
 * layer goes back to the server as an empty object.
 */
public class Layer implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Layer() {
    }

    protected Layer(Parcel in) {
    }

    public static final Parcelable.Creator<Layer> CREATOR = new Parcelable.Creator<Layer>() {
        @Override
        public Layer createFromParcel(Parcel source) {
            return new Layer(source);
        }

        @Override
        public Layer[] newArray(int size) {
            return new Layer[size];
        }
    };
}
