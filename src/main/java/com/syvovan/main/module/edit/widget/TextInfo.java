/*
 * Holds a text or image overlay (TYPE_TEXT or TYPE_IMG) shown between beginTime and endTime,
 * linked to an on-screen view and a TextDraft. The two deleteFrameByDistance overloads turn a
 * pixel drag into time, one itemWidth per unit. They move the left edge once openEditMove(true)
 * has been called, and the right edge otherwise, keeping 0.5 between the edges before the final
 * bounds are applied. clone clears the edit flags, and Parcels carry every field except
 * relationView.
 */
package com.syvovan.main.module.edit.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.syvovan.main.module.edit.draft.TextDraft;

/**
 * 文字信息类
 */
public class TextInfo implements Cloneable, Parcelable {

    public static final int TYPE_TEXT = 0;

    public static final int TYPE_IMG = 1;

    private float beginTime;

    private float endTime;

    private boolean isEdit;

    private boolean isOpenEditMoveLeft;

    private boolean isOpenEditMoveRight;

    private String text;

    // 0 text类型  1 img类型
    private int type;

    /**
     * Not written to the Parcel, so a rebuilt instance has null here until setRelationView is
     * called.
     */
    private transient View relationView;

    /**
     * Goes through writeParcelable and is read back with TextDraft's class loader; a null value
     * round-trips as null.
     */
    private TextDraft textDraft;

    public TextInfo() {
    }

    /**
     * The edit flags start false and textDraft starts null.
     */
    public TextInfo(float beginTime, float endTime, String text, int type, View relationView) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.text = text;
        this.type = type;
        this.relationView = relationView;
    }

    public float getBeginTime() {
        return beginTime;
    }

    /**
     * Integer overload: a call with an int argument picks this one and stores a whole value, while
     * setBeginTime(float) keeps fractions.
     */
    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isOpenEditMoveLeft() {
        return isOpenEditMoveLeft;
    }

    public void setOpenEditMoveLeft(boolean openEditMoveLeft) {
        isOpenEditMoveLeft = openEditMoveLeft;
    }

    public boolean isOpenEditMoveRight() {
        return isOpenEditMoveRight;
    }

    public void setOpenEditMoveRight(boolean openEditMoveRight) {
        isOpenEditMoveRight = openEditMoveRight;
    }

    public View getRelationView() {
        return relationView;
    }

    public void setRelationView(View relationView) {
        this.relationView = relationView;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void closeEdit() {
        isEdit = false;
    }

    public void openEdit() {
        isEdit = true;
    }

    public void openEditMove(boolean isLeft) {
        if (isLeft) {
            this.isOpenEditMoveLeft = true;
        } else {
            this.isOpenEditMoveRight = true;
        }
    }

    public void closeEditMove() {
        this.isOpenEditMoveLeft = false;
        this.isOpenEditMoveRight = false;
    }

    /**
     * The left edge stays between 0 and endTime minus 0.5. The right edge has only the lower limit
     * of beginTime plus 0.5 and no upper one. Example: itemWidth 100 and distance -300 on a
     * beginTime of 1 give -2, which is raised to 0.
     */
    public void deleteFrameByDistance(int distance, int itemWidth) {
        float time = distance * 1f / itemWidth;
        if (this.isOpenEditMoveLeft) {
            this.beginTime += time;
            if (this.beginTime > endTime - 0.5f) {
                this.beginTime = endTime - 0.5f;
            }

            // Runs after the gap check, so when endTime is below 0.5 beginTime ends at 0 and the
            // gap is smaller than 0.5.
            if (this.beginTime < 0f) {
                this.beginTime = 0f;
            }
        } else {
            this.endTime += time;
            if (this.endTime < beginTime + 0.5f) {
                this.endTime = beginTime + 0.5f;
            }
        }
    }


    /**
     * Like the two-argument form, but the caller's view range replaces 0 as the floor and also
     * caps endTime.
     */
    public void deleteFrameByDistance(int distance, int itemWidth, float viewAbsFrame, float viewAbsEndFrame) {
        float time = distance * 1f / itemWidth;
        if (this.isOpenEditMoveLeft) {
            this.beginTime += time;
            if (this.beginTime > endTime - 0.5f) {
                this.beginTime = endTime - 0.5f;
            }

            if (this.beginTime < viewAbsFrame) {
                this.beginTime = viewAbsFrame;
            }
        } else {
            this.endTime += time;
            if (this.endTime < beginTime + 0.5f) {
                this.endTime = beginTime + 0.5f;
            }

            // Checked after the gap rule, so the view cap wins. With viewAbsEndFrame 3 and
            // beginTime 2.8, endTime is raised to 3.3 and then cut to 3, leaving a gap of 0.2.
            if (this.endTime > viewAbsEndFrame) {
                this.endTime = viewAbsEndFrame;
            }
        }
    }

    public TextDraft getTextDraft() {
        return textDraft;
    }

    public void setTextDraft(TextDraft textDraft) {
        this.textDraft = textDraft;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy, so relationView and textDraft are shared with the original; only the
        // copy's edit flags are cleared.
        TextInfo o = (TextInfo) super.clone();
        o.closeEditMove();
        o.closeEdit();
        return o;
    }

    public void setBeginTime(float beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field.
        dest.writeFloat(this.beginTime);
        dest.writeFloat(this.endTime);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveLeft ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveRight ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeInt(this.type);
        dest.writeParcelable(this.textDraft, flags);
    }

    protected TextInfo(Parcel in) {
        this.beginTime = in.readFloat();
        this.endTime = in.readFloat();
        this.isEdit = in.readByte() != 0;
        this.isOpenEditMoveLeft = in.readByte() != 0;
        this.isOpenEditMoveRight = in.readByte() != 0;
        this.text = in.readString();
        this.type = in.readInt();
        this.textDraft = in.readParcelable(TextDraft.class.getClassLoader());
    }

    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
