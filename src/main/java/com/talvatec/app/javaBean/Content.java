package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of one page: its items, under the JSON key itemList.
 */
public class Content implements Parcelable {
    @Expose
    private List<Item> itemList;

    public List<Item> getItemList() {
        return itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.itemList);
    }

    public Content() {
    }

    protected Content(Parcel in) {
        // A null itemList comes back as an empty list, as Detail does with its pageList.
        this.itemList = new ArrayList<Item>();
        in.readList(this.itemList, Item.class.getClassLoader());
    }

    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
