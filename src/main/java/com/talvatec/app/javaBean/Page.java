/*
 * Describes one page: its nested Content, display and work-area sizes plus a separate diy set of
 * the same four sizes, ids and ordering, type and title strings, a preview image path, two flags
 * and a min/max page pair. Values go in and out through get/set pairs and travel between Android
 * components in a Parcel. writeToParcel and the protected constructor must keep all twenty-two
 * fields in step, and CREATOR links that constructor to the framework. Content is the only nested
 * Parcelable and comes first in both directions.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Page implements Parcelable {
    /**
     * May be null; writeParcelable then writes a null marker and the constructor reads null back.
     */
    @Expose
    private Content content;
    /**
     * Sizes are plain ints with no range check, so zero or negative values are stored and
     * parcelled as given.
     */
    @Expose
    private int displayWidth;
    @Expose
    private int displayHeight;
    @Expose
    private int workAreaWidth;
    @Expose
    private int workAreaHeight;
    /**
     * The diy sizes are kept apart from the display and work-area sizes. Nothing in this class
     * copies one set into the other, so each must be set on its own.
     */
    @Expose
    private int diyDisplayWidth;
    @Expose
    private int diyDisplayHeight;
    @Expose
    private int diyWorkAreaWidth;
    @Expose
    private int diyWorkAreaHeight;
    @Expose
    private int id;
    @Expose
    private int model;
    @Expose
    private String modelType;
    @Expose
    private int pageOrder;
    @Expose
    private String pageType;
    @Expose
    private int templateID;
    @Expose
    private String title;
    @Expose
    private int resourceType;
    @Expose
    private String previewImagePath;
    @Expose
    private boolean displayTranFlag;
    @Expose
    private boolean pageGroup;
    /**
     * Nothing keeps minPage at or below maxPage; minPage 5 with maxPage 2 is stored and parcelled
     * unchanged.
     */
    @Expose
    private int minPage;
    @Expose
    private int maxPage;

    public void setContent(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getWorkAreaWidth() {
        return workAreaWidth;
    }

    public void setWorkAreaWidth(int workAreaWidth) {
        this.workAreaWidth = workAreaWidth;
    }

    public int getWorkAreaHeight() {
        return workAreaHeight;
    }

    public void setWorkAreaHeight(int workAreaHeight) {
        this.workAreaHeight = workAreaHeight;
    }

    public int getDiyDisplayWidth() {
        return diyDisplayWidth;
    }

    public void setDiyDisplayWidth(int diyDisplayWidth) {
        this.diyDisplayWidth = diyDisplayWidth;
    }

    public int getDiyDisplayHeight() {
        return diyDisplayHeight;
    }

    public void setDiyDisplayHeight(int diyDisplayHeight) {
        this.diyDisplayHeight = diyDisplayHeight;
    }

    public int getDiyWorkAreaWidth() {
        return diyWorkAreaWidth;
    }

    public void setDiyWorkAreaWidth(int diyWorkAreaWidth) {
        this.diyWorkAreaWidth = diyWorkAreaWidth;
    }

    public int getDiyWorkAreaHeight() {
        return diyWorkAreaHeight;
    }

    public void setDiyWorkAreaHeight(int diyWorkAreaHeight) {
        this.diyWorkAreaHeight = diyWorkAreaHeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public int getTemplateID() {
        return templateID;
    }

    public void setTemplateID(int templateID) {
        this.templateID = templateID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public boolean isDisplayTranFlag() {
        return displayTranFlag;
    }

    public void setDisplayTranFlag(boolean displayTranFlag) {
        this.displayTranFlag = displayTranFlag;
    }

    public boolean isPageGroup() {
        return pageGroup;
    }

    public void setPageGroup(boolean pageGroup) {
        this.pageGroup = pageGroup;
    }

    public int getMinPage() {
        return minPage;
    }

    public void setMinPage(int minPage) {
        this.minPage = minPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    public int describeContents() {
        // Zero means no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content goes first with the caller's flags; the constructor reads it first as well.
        dest.writeParcelable(this.content, flags);
        // The ints follow in field order. A write and its read must use the same type, since
        // writeInt and readDouble take different numbers of bytes.
        dest.writeInt(this.displayWidth);
        dest.writeInt(this.displayHeight);
        dest.writeInt(this.workAreaWidth);
        dest.writeInt(this.workAreaHeight);
        dest.writeInt(this.diyDisplayWidth);
        dest.writeInt(this.diyDisplayHeight);
        dest.writeInt(this.diyWorkAreaWidth);
        dest.writeInt(this.diyWorkAreaHeight);
        dest.writeInt(this.id);
        dest.writeInt(this.model);
        dest.writeString(this.modelType);
        dest.writeInt(this.pageOrder);
        dest.writeString(this.pageType);
        dest.writeInt(this.templateID);
        dest.writeString(this.title);
        dest.writeInt(this.resourceType);
        dest.writeString(this.previewImagePath);
        // Both flags are written as one byte each, 1 for true and 0 for false, and read back as
        // true for any nonzero byte.
        dest.writeByte(this.displayTranFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pageGroup ? (byte) 1 : (byte) 0);
        // minPage precedes maxPage here and in the constructor; swapping one side would exchange
        // the two values.
        dest.writeInt(this.minPage);
        dest.writeInt(this.maxPage);
    }

    /**
     * Leaves every int at 0, both flags false and all references null.
     */
    public Page() {
    }

    /**
     * Mirrors writeToParcel line by line. Any field added to one method must go in the same
     * position in the other, or every later read shifts onto the wrong bytes.
     */
    protected Page(Parcel in) {
        // The class loader lets the parcel find Content's CREATOR for the nested object.
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.displayWidth = in.readInt();
        this.displayHeight = in.readInt();
        this.workAreaWidth = in.readInt();
        this.workAreaHeight = in.readInt();
        this.diyDisplayWidth = in.readInt();
        this.diyDisplayHeight = in.readInt();
        this.diyWorkAreaWidth = in.readInt();
        this.diyWorkAreaHeight = in.readInt();
        this.id = in.readInt();
        this.model = in.readInt();
        this.modelType = in.readString();
        this.pageOrder = in.readInt();
        this.pageType = in.readString();
        this.templateID = in.readInt();
        this.title = in.readString();
        this.resourceType = in.readInt();
        this.previewImagePath = in.readString();
        this.displayTranFlag = in.readByte() != 0;
        this.pageGroup = in.readByte() != 0;
        this.minPage = in.readInt();
        this.maxPage = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Page objects. newArray returns
     * a typed array whose slots start as null.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel source) {return new Page(source);}

        @Override
        public Page[] newArray(int size) {return new Page[size];}
    };
}
