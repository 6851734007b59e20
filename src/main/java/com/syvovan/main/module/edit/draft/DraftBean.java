/*
 * Mutable holder of one draft's state, with a getter and setter for each field and Parcelable
 * support so a draft can be passed between screens. The two nested lists are parceled as a row
 * count followed by one typed list per row. The parcel constructor reads every field back in
 * exactly the order writeToParcel writes them. A new draft starts at speed 1, volume 100 and
 * filter name none.
 */
package com.syvovan.main.module.edit.draft;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvovan.main.module.edit.widget.MediaInfo;
import com.syvovan.main.module.edit.widget.MusicInfo;
import com.syvovan.main.module.edit.widget.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿：时间轴上的视频、音乐、文字贴纸和整体设置，由 DraftHelper 以 JSON 存进数据库
 */
public class DraftBean implements Parcelable {

    // -1 表示还没有存进数据库
    private int id = -1;

    private long time;

    private List<MediaInfo> mediaInfo = new ArrayList<>();

    /**
     * Each inner list is one row; parceling keeps the rows apart instead of flattening them.
     */
    private List<List<MusicInfo>> musicInfo = new ArrayList<>();

    private List<List<TextInfo>> textInfo = new ArrayList<>();

    private boolean muteOriginAudio;

    private float speed = 1f;

    private int rotate;

    private int volume = 100;

    private String filterName = "none";

    public DraftBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<MediaInfo> getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(List<MediaInfo> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public List<List<MusicInfo>> getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(List<List<MusicInfo>> musicInfo) {
        this.musicInfo = musicInfo;
    }

    public List<List<TextInfo>> getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(List<List<TextInfo>> textInfo) {
        this.textInfo = textInfo;
    }

    public boolean isMuteOriginAudio() {
        return muteOriginAudio;
    }

    public void setMuteOriginAudio(boolean muteOriginAudio) {
        this.muteOriginAudio = muteOriginAudio;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the parcel constructor: id, time, media, music rows, text
        // rows, mute flag, speed, rotate, volume, filter name.
        dest.writeInt(this.id);
        dest.writeLong(this.time);
        dest.writeTypedList(this.mediaInfo);
        // Writes the row count before the rows so the reader knows how many lists follow; [[a, b],
        // [c]] writes 2, then a two-item list, then a one-item list.
        dest.writeInt(this.musicInfo.size());
        for (List<MusicInfo> row : this.musicInfo) {
            dest.writeTypedList(row);
        }
        dest.writeInt(this.textInfo.size());
        for (List<TextInfo> row : this.textInfo) {
            dest.writeTypedList(row);
        }
        // The flag travels as byte 1 or 0; any nonzero byte reads back as true.
        dest.writeByte(this.muteOriginAudio ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.speed);
        dest.writeInt(this.rotate);
        dest.writeInt(this.volume);
        dest.writeString(this.filterName);
    }

    protected DraftBean(Parcel in) {
        this.id = in.readInt();
        this.time = in.readLong();
        // createTypedArrayList returns a fresh list, replacing the one from the field initializer.
        this.mediaInfo = in.createTypedArrayList(MediaInfo.CREATOR);
        // musicInfo and textInfo already hold empty lists from their initializers, which run
        // before this body, so these loops only append; the count read first sets how many rows
        // follow. A null row, which writeTypedList writes as -1, comes back as null.
        for (int i = in.readInt(); i > 0; i--) {
            this.musicInfo.add(in.createTypedArrayList(MusicInfo.CREATOR));
        }
        for (int i = in.readInt(); i > 0; i--) {
            this.textInfo.add(in.createTypedArrayList(TextInfo.CREATOR));
        }
        this.muteOriginAudio = in.readByte() != 0;
        this.speed = in.readFloat();
        this.rotate = in.readInt();
        this.volume = in.readInt();
        this.filterName = in.readString();
    }

    public static final Creator<DraftBean> CREATOR = new Creator<DraftBean>() {
        @Override
        public DraftBean createFromParcel(Parcel source) {
            return new DraftBean(source);
        }

        @Override
        public DraftBean[] newArray(int size) {
            return new DraftBean[size];
        }
    };
}
