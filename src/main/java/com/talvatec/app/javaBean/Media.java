/*
 * Holds the settings of one media element (colour, fill and background flags, border, image path,
 * position, size, zoom, mask sources and font) as plain fields with get/set pairs. It copies them
 * into and out of an Android Parcel so an instance can pass between components. writeToParcel and
 * the Parcel constructor walk the same nineteen fields in the same order with matching types, and
 * CREATOR calls that constructor. Border and Font are nested Parcelables written with the caller's
 * flags. Every field carries Gson's @Expose mark.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Media implements Parcelable{
    @Expose
    private boolean isBG;
    /**
     * Parcelled with writeInt and readInt, so any int, negative ones included, comes back bit for
     * bit.
     */
    @Expose
    private int color;
    @Expose
    private boolean isFill;
    @Expose
    private boolean isPrimary;
    @Expose
    private Border border;
    @Expose
    private String scopeType;
    @Expose
    private String mediaType;
    @Expose
    private String imgPath;
    @Expose
    private double zoom;
    @Expose
    private String bgSource;
    @Expose
    private double imgX;
    @Expose
    private double imgY;
    @Expose
    private double imgWidth;
    @Expose
    private double imgHeight;
    @Expose
    private String maskSource;
    @Expose
    private String factMaskSource;
    @Expose
    private boolean isSimple;
    @Expose
    private boolean defaultState;

    @Expose
    private Font font;

    public String getMaskSource() {
        return maskSource;
    }

    public void setMaskSource(String maskSource) {
        this.maskSource = maskSource;
    }

    public String getFactMaskSource() {
        return factMaskSource;
    }

    public void setFactMaskSource(String factMaskSource) {
        this.factMaskSource = factMaskSource;
    }

    public boolean isSimple() {
        return isSimple;
    }

    public void setSimple(boolean simple) {
        isSimple = simple;
    }

    public boolean isDefaultState() {
        return defaultState;
    }

    public void setDefaultState(boolean defaultStatus) {
        this.defaultState = defaultStatus;
    }

    public double getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(double imgWidth) {
        this.imgWidth = imgWidth;
    }

    public double getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(double imgHeight) {
        this.imgHeight = imgHeight;
    }

    public double getImgX() {
        return imgX;
    }

    public void setImgX(double imgX) {
        this.imgX = imgX;
    }

    public double getImgY() {
        return imgY;
    }

    public void setImgY(double imgY) {
        this.imgY = imgY;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public String getBgSource() {
        return bgSource;
    }

    public void setBgSource(String bgSource) {
        this.bgSource = bgSource;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isBG() {
        return isBG;
    }

    public void setBG(boolean BG) {
        isBG = BG;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFill() {
        return isFill;
    }

    public void setFill(boolean fill) {
        isFill = fill;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, the one kind of special content this
        // value reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true, so true becomes 1 and reads back as true.
        dest.writeByte(this.isBG ? (byte) 1 : (byte) 0);
        dest.writeInt(this.color);
        dest.writeByte(this.isFill ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
        // The flags are handed on so the nested Border is written under the same conditions as
        // this object.
        dest.writeParcelable(this.border, flags);
        dest.writeString(this.scopeType);
        dest.writeString(this.mediaType);
        dest.writeString(this.imgPath);
        dest.writeDouble(this.zoom);
        dest.writeString(this.bgSource);
        dest.writeDouble(this.imgX);
        dest.writeDouble(this.imgY);
        dest.writeDouble(this.imgWidth);
        dest.writeDouble(this.imgHeight);
        dest.writeString(this.maskSource);
        dest.writeString(this.factMaskSource);
        dest.writeByte(this.isSimple ? (byte) 1 : (byte) 0);
        dest.writeByte(this.defaultState ? (byte) 1 : (byte) 0);
        // Font is written last, so the constructor must also read it last.
        dest.writeParcelable(this.font, flags);
    }

    /**
     * Leaves numbers at 0, booleans false and references null until setters run.
     */
    public Media() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Adding, moving or dropping a
     * field on one side only makes every later read pick up the wrong bytes.
     */
    protected Media(Parcel in) {
        this.isBG = in.readByte() != 0;
        this.color = in.readInt();
        this.isFill = in.readByte() != 0;
        this.isPrimary = in.readByte() != 0;
        // The class loader lets the parcel locate Border's CREATOR when it rebuilds the nested
        // object.
        this.border = in.readParcelable(Border.class.getClassLoader());
        this.scopeType = in.readString();
        this.mediaType = in.readString();
        this.imgPath = in.readString();
        this.zoom = in.readDouble();
        this.bgSource = in.readString();
        this.imgX = in.readDouble();
        this.imgY = in.readDouble();
        this.imgWidth = in.readDouble();
        this.imgHeight = in.readDouble();
        this.maskSource = in.readString();
        this.factMaskSource = in.readString();
        this.isSimple = in.readByte() != 0;
        this.defaultState = in.readByte() != 0;
        this.font = in.readParcelable(Font.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild Media objects from a parcel.
     * newArray(3) returns an array with three null slots.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {return new Media(source);}

        @Override
        public Media[] newArray(int size) {return new Media[size];}
    };
}
