/*
 * Top-level description of a design: its template info, version, diyType and list of Page objects,
 * plus an Addition and local state such as type, templateFlag, complexity, error, operate and
 * diyname. Only templateInfo, version, diyType and pageList carry @Expose, so a Gson instance that
 * requires the annotation serializes just those four, while writeToParcel carries all eleven
 * fields. The Parcel constructor rebuilds the object by reading the same eleven values in the same
 * order, and CREATOR hands it to Android when a Detail is unparcelled.
 */
package com.talvatec.app.javaBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Detail implements Parcelable {
    private String type;
    @Expose
    private TemplateInfo templateInfo;

    @Expose
    private int version;
    @Expose
    private String diyType;
    @Expose
    private List<Page> pageList;
    private Addition addition;
    private boolean templateFlag;
    private int complexity;
    private boolean error;
    private String operate;
    private String diyname;
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setAddition(Addition addition) {
        this.addition = addition;
    }

    public Addition getAddition() {
        return addition;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public String getDiyType() {
        return diyType;
    }

    public void setDiyType(String diyType) {
        this.diyType = diyType;
    }

    public List<Page> getPageList() {
        return pageList;
    }

    public void setPageList(List<Page> pageList) {
        this.pageList = pageList;
    }

    public boolean isTemplateFlag() {
        return templateFlag;
    }

    public void setTemplateFlag(boolean templateFlag) {
        this.templateFlag = templateFlag;
    }

    public void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public int getComplexity() {
        return complexity;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean getError() {
        return error;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }

    public void setDiyname(String diyname) {
        this.diyname = diyname;
    }

    public String getDiyname() {
        return diyname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeParcelable(this.templateInfo, flags);
        dest.writeInt(this.version);
        dest.writeString(this.diyType);
        // writeList sends each Page through Parcel.writeValue, so every element must be a type
        // Parcel can write, or writing throws at run time.
        dest.writeList(this.pageList);
        dest.writeParcelable(this.addition, flags);
        dest.writeByte(this.templateFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.complexity);
        dest.writeByte(this.error ? (byte) 1 : (byte) 0);
        dest.writeString(this.operate);
        dest.writeString(this.diyname);
    }

    public Detail() {
    }

    protected Detail(Parcel in) {
        this.type = in.readString();
        // Nested Parcelables are read with their own class's loader so that class's CREATOR can be
        // found.
        this.templateInfo = in.readParcelable(TemplateInfo.class.getClassLoader());
        this.version = in.readInt();
        this.diyType = in.readString();
        // The list is created here before readList fills it, so after unparcelling pageList is a
        // fresh non-null ArrayList rather than the sender's list instance.
        this.pageList = new ArrayList<Page>();
        in.readList(this.pageList, Page.class.getClassLoader());
        this.addition = in.readParcelable(Addition.class.getClassLoader());
        // Booleans come back from the single bytes written by writeToParcel, with any nonzero byte
        // meaning true.
        this.templateFlag = in.readByte() != 0;
        this.complexity = in.readInt();
        this.error = in.readByte() != 0;
        this.operate = in.readString();
        this.diyname = in.readString();
    }

    public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {
        @Override
        public Detail createFromParcel(Parcel source) {
            return new Detail(source);
        }

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
        }
    };
}
