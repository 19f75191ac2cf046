/*
 * Carries a template's description (prompt, name, size, dpi, bleed and binding sizes, design and
 * diy type strings, page range, style, theme, id and preview type) and moves it through an Android
 * Parcel. writeToParcel and the Parcel constructor handle all eighteen fields in the same order.
 * Only some fields have get/set pairs.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TemplateInfo implements Parcelable {
    @Expose
    private String prompt;
    @Expose
    private String name;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private int dpi;
    /**
     * Has no accessor here. Within this class it is assigned only by the parcel constructor, and
     * writeToParcel sends it on unchanged.
     */
    @Expose
    private int bleedWidth;
    @Expose
    private int bleedHeight;
    @Expose
    private String bindingType;
    @Expose
    private int bindingWidth;
    @Expose
    private int bindingHeight;
    @Expose
    private String designModel;
    /**
     * No check ties minPage to maxPage or to Page's own page range; both are copied as given.
     */
    @Expose
    private int minPage;
    @Expose
    private int maxPage;
    @Expose
    private int style;
    @Expose
    private int theme;
    @Expose
    private String diyType;
    @Expose
    private int id;
    @Expose
    private String previewType;

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getDpi() {
        return dpi;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // Zero means no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString records that, and readString returns null for it.
        dest.writeString(this.prompt);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.dpi);
        dest.writeInt(this.bleedWidth);
        dest.writeInt(this.bleedHeight);
        dest.writeString(this.bindingType);
        dest.writeInt(this.bindingWidth);
        dest.writeInt(this.bindingHeight);
        dest.writeString(this.designModel);
        dest.writeInt(this.minPage);
        dest.writeInt(this.maxPage);
        dest.writeInt(this.style);
        dest.writeInt(this.theme);
        dest.writeString(this.diyType);
        dest.writeInt(this.id);
        dest.writeString(this.previewType);
    }

    public TemplateInfo() {
    }

    /**
     * Must read in the same order writeToParcel writes. Moving one int past a string on only one
     * side makes every later value come from the wrong bytes.
     */
    protected TemplateInfo(Parcel in) {
        this.prompt = in.readString();
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.dpi = in.readInt();
        this.bleedWidth = in.readInt();
        this.bleedHeight = in.readInt();
        this.bindingType = in.readString();
        this.bindingWidth = in.readInt();
        this.bindingHeight = in.readInt();
        this.designModel = in.readString();
        this.minPage = in.readInt();
        this.maxPage = in.readInt();
        this.style = in.readInt();
        this.theme = in.readInt();
        this.diyType = in.readString();
        this.id = in.readInt();
        this.previewType = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild TemplateInfo objects.
     * newArray returns a typed array of nulls.
     */
    public static final Parcelable.Creator<TemplateInfo> CREATOR = new Parcelable.Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel source) {return new TemplateInfo(source);}

        @Override
        public TemplateInfo[] newArray(int size) {return new TemplateInfo[size];}
    };
}
