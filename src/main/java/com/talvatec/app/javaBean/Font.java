/*
 * Describes one text element of a design: its color, gravity, point size, text path, images, id
 * and orientation, with every field exposed to Gson. The Parcelable methods move a Font between
 * Android components. writeToParcel and the Parcel constructor use an order different from the
 * field declarations, so the two must be edited together whenever a field is added or moved.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Font implements Parcelable {
    @Expose
    private String defaultImage;
    @Expose
    private String fontColor;
    @Expose
    private String fontImage;
    @Expose
    private String gravity;
    @Expose
    private int id;
    @Expose
    private boolean isFontInit;
    /**
     * A boxed Boolean rather than a boolean, so it can hold null; getHorizontal may therefore
     * return null, and unboxing that result into a boolean throws NullPointerException.
     */
    @Expose
    private Boolean isHorizontal;
    @Expose
    private int pointSize;
    @Expose
    private String textPath;

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontImage() {
        return fontImage;
    }

    public void setFontImage(String fontImage) {
        this.fontImage = fontImage;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getter and setter drop the is prefix from the field name, but Gson works on the field
     * itself, so under default naming its JSON key stays isFontInit.
     */
    public boolean isFontInit() {
        return isFontInit;
    }

    public void setFontInit(boolean fontInit) {
        isFontInit = fontInit;
    }

    public Boolean getHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(Boolean horizontal) {
        isHorizontal = horizontal;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public String getTextPath() {
        return textPath;
    }

    public void setTextPath(String textPath) {
        this.textPath = textPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before the value, so a null isHorizontal survives the
        // round trip, and the constructor reads it back with readValue and a cast.
        dest.writeValue(this.isHorizontal);
        dest.writeString(this.fontImage);
        dest.writeString(this.gravity);
        dest.writeInt(this.id);
        dest.writeInt(this.pointSize);
        dest.writeString(this.defaultImage);
        dest.writeString(this.fontColor);
        dest.writeByte(this.isFontInit ? (byte) 1 : (byte) 0);
        dest.writeString(this.textPath);
    }

    public Font() {
    }

    protected Font(Parcel in) {
        this.isHorizontal = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.fontImage = in.readString();
        this.gravity = in.readString();
        this.id = in.readInt();
        this.pointSize = in.readInt();
        this.defaultImage = in.readString();
        this.fontColor = in.readString();
        // A nonzero byte reads back as true.
        this.isFontInit = in.readByte() != 0;
        this.textPath = in.readString();
    }

    public static final Parcelable.Creator<Font> CREATOR = new Parcelable.Creator<Font>() {
        @Override
        public Font createFromParcel(Parcel source) {
            return new Font(source);
        }

        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }
    };
}
