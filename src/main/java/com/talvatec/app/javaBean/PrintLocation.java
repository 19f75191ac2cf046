package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an item's image lands on the printed page: the same keys as Location (x, y, width, height,
 * rotation). The previews rewrite them in the detail JSON (x, y, width and height as strings);
 * Gson reads the quoted numbers into the doubles.
 */
public class PrintLocation extends Location {

    public PrintLocation() {
    }

    protected PrintLocation(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PrintLocation> CREATOR = new Parcelable.Creator<PrintLocation>() {
        @Override
        public PrintLocation createFromParcel(Parcel source) {
            return new PrintLocation(source);
        }

        @Override
        public PrintLocation[] newArray(int size) {
            return new PrintLocation[size];
        }
    };
}
