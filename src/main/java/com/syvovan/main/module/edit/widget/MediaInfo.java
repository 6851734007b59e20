/*
 * Tracks which part of a clip of totalFrame frames is kept while its two edges are dragged in
 * pixels. Drag distances build up in totalLeftFrameOffset and totalRightFrameOffset.
 * updateLeftFrame and updateRightFrame turn those totals into beginFrame and endFrame, counting
 * whole items of itemWidth pixels and keeping the pixel remainder. deleteFrameByDistance moves the
 * left edge once openEditMove(true) has been called, and the right edge otherwise. clone clears
 * the edit flags on the copy, and Parcels carry every field.
 */
package com.syvovan.main.module.edit.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Cloneable, Parcelable {

    /**
     * Number of frames in the whole clip. Both update methods cap the combined drag at totalFrame
     * times itemWidth minus half an item.
     */
    private int totalFrame;

    private String mediaName;

    /**
     * beginFrame and endFrame bound the kept range, and getFrameCount is their difference, so a
     * fresh clip of 10 frames spans 0 to 10 and counts 10.
     */
    private int beginFrame;

    private int endFrame;

    /**
     * Pixels left over after whole items are taken out of totalLeftFrameOffset; set by
     * updateLeftFrame.
     */
    private int leftFrameOffset;

    private int rightFrameOffset;

    private boolean isEdit;

    private boolean isOpenEditMoveLeft;

    private boolean isOpenEditMoveRight;

    /**
     * Drag distances of the two edges in pixels, kept at zero or above by the update methods; each
     * drag recomputes the frame numbers from these totals.
     */
    private int totalLeftFrameOffset;

    private int totalRightFrameOffset;

    public MediaInfo() {
    }

    /**
     * Starts with the whole clip kept and all offsets at zero, so getFrameCount equals totalFrame.
     */
    public MediaInfo(int totalFrame, String mediaName) {
        this.totalFrame = totalFrame;
        this.mediaName = mediaName;
        this.beginFrame = 0;
        this.endFrame = totalFrame;
    }

    public int getFrameCount() {
        return this.endFrame - this.beginFrame;
    }

    /**
     * Shifts by a frame count, not pixels, and leaves the offsets untouched, so a later
     * updateLeftFrame recomputes beginFrame from totalLeftFrameOffset and this shift is lost.
     */
    public void clipBeginFrame(int frame) {
        this.beginFrame += frame;
    }

    public void clipEndFrame(int frame) {
        this.endFrame += frame;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void openEdit() {
        isEdit = true;
    }

    public void closeEdit() {
        isEdit = false;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getBeginFrame() {
        return beginFrame;
    }

    public void setBeginFrame(int beginFrame) {
        this.beginFrame = beginFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    /**
     * Sets just one flag, and closeEditMove clears both; if both are set, deleteFrameByDistance
     * favours the left edge.
     */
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

    /**
     * itemWidth must not be zero, because both update methods use it in integer division, which
     * throws ArithmeticException.
     */
    public void deleteFrameByDistance(int distance, int itemWidth) {
        if (this.isOpenEditMoveLeft) {
            updateLeftFrame(distance, itemWidth);
        } else {
            updateRightFrame(distance, itemWidth);
        }
    }

    /**
     * A negative distance grows the right offset and a positive one restores frames. Example: with
     * totalFrame 10, itemWidth 100 and offset 0, distance -250 gives offset 250, endFrame 10 - 2 =
     * 8 and rightFrameOffset 50.
     */
    public void updateRightFrame(int distance, int itemWidth) {
        totalRightFrameOffset = totalRightFrameOffset - distance;
        if (totalRightFrameOffset < 0) {
            // 回退到最后一帧的位置
            totalRightFrameOffset = 0;
        }

        // Keeps at least half an item between the edges. With 10 items of 100 and a left offset of
        // 700, the right offset is capped at 1000 - 700 - 50 = 250.
        if (totalLeftFrameOffset + totalRightFrameOffset > (totalFrame * itemWidth) - itemWidth / 2) {
            // 拖动到第一帧的位置
            totalRightFrameOffset = (totalFrame * itemWidth) - totalLeftFrameOffset - itemWidth / 2;
        }

        endFrame = totalFrame - (totalRightFrameOffset / itemWidth);
        rightFrameOffset = totalRightFrameOffset % itemWidth;
    }

    /**
     * A positive distance moves the left edge right. Example: itemWidth 100, offset 0 and distance
     * 250 give offset 250, beginFrame 2 and leftFrameOffset 50.
     */
    public void updateLeftFrame(int distance, int itemWidth) {
        totalLeftFrameOffset = totalLeftFrameOffset + distance;
        if (totalLeftFrameOffset < 0) {
            totalLeftFrameOffset = 0;
        }

        // Same cap as in updateRightFrame, but here the side being dragged gives way and the other
        // side's offset stays as it is.
        if (totalLeftFrameOffset + totalRightFrameOffset > (totalFrame * itemWidth) - itemWidth / 2) {
            totalLeftFrameOffset = (totalFrame * itemWidth) - totalRightFrameOffset - itemWidth / 2;
        }

        beginFrame = totalLeftFrameOffset / itemWidth;
        leftFrameOffset = totalLeftFrameOffset % itemWidth;
    }

    public int getLeftFrameOffset() {
        return leftFrameOffset;
    }

    public void setLeftFrameOffset(int leftFrameOffset) {
        this.leftFrameOffset = leftFrameOffset;
    }

    public int getRightFrameOffset() {
        return rightFrameOffset;
    }

    public void setRightFrameOffset(int rightFrameOffset) {
        this.rightFrameOffset = rightFrameOffset;
    }

    public int getTotalLeftFrameOffset() {
        return totalLeftFrameOffset;
    }

    public void setTotalLeftFrameOffset(int totalLeftFrameOffset) {
        this.totalLeftFrameOffset = totalLeftFrameOffset;
    }

    public int getTotalRightFrameOffset() {
        return totalRightFrameOffset;
    }

    public void setTotalRightFrameOffset(int totalRightFrameOffset) {
        this.totalRightFrameOffset = totalRightFrameOffset;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field as is, so mediaName is shared. The edit and edit-move
        // flags are cleared only on the copy; the original keeps its own.
        MediaInfo o = (MediaInfo) super.clone();
        o.closeEditMove();
        o.closeEdit();
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the Parcel constructor exactly, so a new
        // field goes at the same place in both.
        dest.writeInt(this.totalFrame);
        dest.writeString(this.mediaName);
        dest.writeInt(this.beginFrame);
        dest.writeInt(this.endFrame);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveLeft ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveRight ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalLeftFrameOffset);
        dest.writeInt(this.totalRightFrameOffset);
        dest.writeInt(this.leftFrameOffset);
        dest.writeInt(this.rightFrameOffset);
    }

    protected MediaInfo(Parcel in) {
        this.totalFrame = in.readInt();
        this.mediaName = in.readString();
        this.beginFrame = in.readInt();
        this.endFrame = in.readInt();
        this.isEdit = in.readByte() != 0;
        this.isOpenEditMoveLeft = in.readByte() != 0;
        this.isOpenEditMoveRight = in.readByte() != 0;
        this.totalLeftFrameOffset = in.readInt();
        this.totalRightFrameOffset = in.readInt();
        this.leftFrameOffset = in.readInt();
        this.rightFrameOffset = in.readInt();
    }

    /**
     * Parcelable entry point that rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
