/*
 * Represents one element placed on a design page: its layer, location, print location and media,
 * an int visitLevel and resourceType, and a set of boolean switches for masking, editing,
 * visibility, selection, display, composite and deletion state. All seventeen fields carry
 * @Expose, so Gson reads and writes each of them when it requires the annotation. writeToParcel
 * writes the fields in declaration order, with nested objects as Parcelables and booleans as
 * single bytes, and the Parcel constructor reads them back in that same order. CREATOR is what
 * Android calls to rebuild an Item from a parcel.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Item implements Parcelable {
    @Expose
    private int visitLevel;
    @Expose
    private Layer layer;
    @Expose
    private boolean maskEnable;
    @Expose
    private PrintLocation printLocation;
    @Expose
    private boolean lowPixelFlag;
    /**
     * Setters for the is-prefixed fields drop the prefix, as in setDesignShape and setEdit, while
     * the getters keep the full field name.
     */
    @Expose
    private boolean isDesignShape;
    @Expose
    private boolean isEdit;
    @Expose
    private boolean topEnable;
    /**
     * visible and isDisplay are two independent flags, and setting one never changes the other.
     */
    @Expose
    private boolean visible;
    @Expose
    private boolean isDisplay;
    @Expose
    private Location location;
    @Expose
    private boolean selectEnabled;
    /**
     * A plain int with no range check here; any value set is parceled and returned unchanged.
     */
    @Expose
    private int resourceType;
    @Expose
    private boolean isDesign;
    @Expose
    private boolean isComposite;
    @Expose
    private Media media;
    @Expose
    private boolean deleteState;

    public int getVisitLevel() {
        return visitLevel;
    }

    public void setVisitLevel(int visitLevel) {
        this.visitLevel = visitLevel;
    }

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public boolean isMaskEnable() {
        return maskEnable;
    }

    public void setMaskEnable(boolean maskEnable) {
        this.maskEnable = maskEnable;
    }

    public PrintLocation getPrintLocation() {
        return printLocation;
    }

    public void setPrintLocation(PrintLocation printLocation) {
        this.printLocation = printLocation;
    }

    public boolean isLowPixelFlag() {
        return lowPixelFlag;
    }

    public void setLowPixelFlag(boolean lowPixelFlag) {
        this.lowPixelFlag = lowPixelFlag;
    }

    public boolean isDesignShape() {
        return isDesignShape;
    }

    public void setDesignShape(boolean designShape) {
        isDesignShape = designShape;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isTopEnable() {
        return topEnable;
    }

    public void setTopEnable(boolean topEnable) {
        this.topEnable = topEnable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean display) {
        isDisplay = display;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isSelectEnabled() {
        return selectEnabled;
    }

    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isDesign() {
        return isDesign;
    }

    public void setDesign(boolean design) {
        isDesign = design;
    }

    public boolean isComposite() {
        return isComposite;
    }

    public void setComposite(boolean composite) {
        isComposite = composite;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean isDeleteState() {
        return deleteState;
    }

    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
    }

    /**
     * The no-argument constructor leaves every boolean false, both ints at 0 and the four nested
     * objects null until setters or Gson fill them.
     */
    public Item() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.visitLevel);
        // writeParcelable takes a Parcelable, so Layer, PrintLocation, Location and Media must all
        // implement it; a null nested object is allowed and reads back as null.
        dest.writeParcelable(this.layer, flags);
        // Each boolean takes one byte, 1 for true and 0 for false, and the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.maskEnable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.printLocation, flags);
        dest.writeByte(this.lowPixelFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDesignShape ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.topEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDisplay ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.location, flags);
        dest.writeByte(this.selectEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.resourceType);
        dest.writeByte(this.isDesign ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isComposite ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.media, flags);
        dest.writeByte(this.deleteState ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads exactly seventeen values in write order. Adding a write without the matching read here
     * makes every later field come from the wrong bytes.
     */
    protected Item(Parcel in) {
        this.visitLevel = in.readInt();
        // Each nested object is read with its own class's loader so Android can find that class's
        // CREATOR.
        this.layer = in.readParcelable(Layer.class.getClassLoader());
        this.maskEnable = in.readByte() != 0;
        this.printLocation = in.readParcelable(PrintLocation.class.getClassLoader());
        this.lowPixelFlag = in.readByte() != 0;
        this.isDesignShape = in.readByte() != 0;
        this.isEdit = in.readByte() != 0;
        this.topEnable = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.isDisplay = in.readByte() != 0;
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.selectEnabled = in.readByte() != 0;
        this.resourceType = in.readInt();
        this.isDesign = in.readByte() != 0;
        this.isComposite = in.readByte() != 0;
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.deleteState = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
