/*
 * Plain mutable holder for one sticker's look on screen, with getters, setters and Parcelable
 * support. writeToParcel and the parcel constructor handle all nine fields in one fixed order, so
 * a new field must be added at the same place in both.
 */
package com.syvovan.main.module.edit.draft;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文字/贴纸草稿：贴纸在画面上的样子（文字样式或图片路径，缩放、旋转、中心点）
 */
public class TextDraft implements Parcelable {

    /**
     * Null until set; Parcel's string methods carry a null through as null.
     */
    private String text;

    // 描边宽度，单位 px
    private int borderWidth;

    private int borderColor;

    private int textColor;

    /**
     * Starts at 1, unscaled, while every other number starts at 0.
     */
    private float scale = 1f;

    private float x;

    private float y;

    private float rotate;

    // 图片贴纸的本地路径
    private String path = "";

    public TextDraft() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is text, border width, border color, text color, scale, x, y, rotate, path;
        // the constructor below reads the same sequence.
        dest.writeString(this.text);
        dest.writeInt(this.borderWidth);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.textColor);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.rotate);
        dest.writeString(this.path);
    }

    protected TextDraft(Parcel in) {
        this.text = in.readString();
        this.borderWidth = in.readInt();
        this.borderColor = in.readInt();
        this.textColor = in.readInt();
        this.scale = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.rotate = in.readFloat();
        // A draft parceled with a null path comes back with null, not the empty default.
        this.path = in.readString();
    }

    public static final Creator<TextDraft> CREATOR = new Creator<TextDraft>() {
        @Override
        public TextDraft createFromParcel(Parcel source) {
            return new TextDraft(source);
        }

        @Override
        public TextDraft[] newArray(int size) {
            return new TextDraft[size];
        }
    };
}
