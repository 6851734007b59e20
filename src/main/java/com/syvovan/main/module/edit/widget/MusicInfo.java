/*
 * Holds a music track placed on the time line between beginTime and endTime, along with its audio
 * file object, its path, a volume and a label. deleteFrameByDistance turns a pixel drag into time,
 * one itemWidth per unit. It moves the left edge once openEditMove(true) has been called, and the
 * right edge otherwise. The new value is clamped against a minimum span of 0.5, the audio length
 * totalTime, the view range given by the caller, and the original range set by the constructor.
 * clone clears the edit flags, and Parcels carry every field except audioFile.
 */
package com.syvovan.main.module.edit.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiniu.pili.droid.shortvideo.PLMixAudioFile;

public class MusicInfo implements Cloneable, Parcelable {

    private float beginTime;

    private float endTime;

    /**
     * Length of the audio. After a drag, deleteFrameByDistance leaves endTime minus beginTime no
     * greater than this.
     */
    private float totalTime;

    private boolean isEdit;

    private boolean isOpenEditMoveLeft;

    private boolean isOpenEditMoveRight;

    // 原始开始时间，低于该时间，则无法拖动
    private float originBeginTime;

    // 原始结束时间，高于该时间，则无法拖动
    private float originEndTime;

    /**
     * Defaults to 1; of the constructors, only the Parcel one changes it.
     */
    private float volume = 1;

    private String text;

    /**
     * Not written to the Parcel, so an instance rebuilt by CREATOR has null here until
     * setAudioFile is called; audioPath is carried instead.
     */
    private transient PLMixAudioFile audioFile;

    private String audioPath;

    public MusicInfo() {

    }

    /**
     * Also copies the times into the origin fields, which become the outer limits for later drags;
     * the edit flags start false.
     */
    public MusicInfo(float beginTime, float endTime, float totalTime, String text, String musicPath, PLMixAudioFile audioFile) {
        this.originBeginTime = beginTime;
        this.originEndTime = endTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.text = text;
        this.totalTime = totalTime;
        this.audioFile = audioFile;
        this.audioPath = musicPath;
    }

    public float getOriginBeginTime() {
        return originBeginTime;
    }

    public void setOriginBeginTime(float originBeginTime) {
        this.originBeginTime = originBeginTime;
    }

    public float getOriginEndTime() {
        return originEndTime;
    }

    public void setOriginEndTime(float originEndTime) {
        this.originEndTime = originEndTime;
    }

    public float getBeginTime() {
        return beginTime;
    }

    /**
     * Integer overload: a call with an int argument picks this one and stores a whole value, while
     * setBeginTime(float) further down keeps fractions.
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

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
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
     * The checks run in order and each later one overrides the earlier, so the view and origin
     * limits win over the 0.5 gap. Example: itemWidth 100 and distance 50 add 0.5, so beginTime 2
     * with endTime 5 becomes 2.5; distance 400 would give 6, pulled back to 4.5.
     */
    public void deleteFrameByDistance(int distance, int itemWidth, float viewAbsFrame, float viewAbsEndFrame) {
        float time = distance * 1f / itemWidth;
        if (this.isOpenEditMoveLeft) {
            this.beginTime += time;
            // Keeps at least 0.5 between the edges.
            if (this.beginTime > endTime - 0.5f) {
                this.beginTime = endTime - 0.5f;
            }

            // 不超过音频总时长
            if (endTime - beginTime > totalTime) {
                beginTime = endTime - totalTime;
            }

            // viewAbsFrame is a lower bound passed in by the caller.
            if (this.beginTime < viewAbsFrame) {
                this.beginTime = viewAbsFrame;
            }

            if (this.beginTime < originBeginTime) {
                this.beginTime = originBeginTime;
            }

        } else {
            // Right edge: the same steps mirrored. A negative distance pulls endTime back and
            // shortens the span.
            this.endTime += time;
            if (this.endTime < beginTime + 0.5f) {
                this.endTime = beginTime + 0.5f;
            }

            // 不超过音频总时长
            if (endTime - beginTime > totalTime) {
                endTime = beginTime + totalTime;
            }

            if (this.endTime > viewAbsEndFrame) {
                this.endTime = viewAbsEndFrame;
            }

            if (this.endTime > originEndTime) {
                this.endTime = originEndTime;
            }
        }
    }

    public PLMixAudioFile getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(PLMixAudioFile audioFile) {
        this.audioFile = audioFile;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy, so audioFile and the strings are shared with the original; only the copy's
        // edit flags are cleared.
        MusicInfo o = (MusicInfo) super.clone();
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

    public float getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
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
        dest.writeFloat(this.totalTime);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveLeft ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenEditMoveRight ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.originBeginTime);
        dest.writeFloat(this.originEndTime);
        dest.writeString(this.text);
        dest.writeString(this.audioPath);
        dest.writeFloat(this.volume);
    }

    protected MusicInfo(Parcel in) {
        this.beginTime = in.readFloat();
        this.endTime = in.readFloat();
        this.totalTime = in.readFloat();
        this.isEdit = in.readByte() != 0;
        this.isOpenEditMoveLeft = in.readByte() != 0;
        this.isOpenEditMoveRight = in.readByte() != 0;
        this.originBeginTime = in.readFloat();
        this.originEndTime = in.readFloat();
        this.text = in.readString();
        this.audioPath = in.readString();
        this.volume = in.readFloat();
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
