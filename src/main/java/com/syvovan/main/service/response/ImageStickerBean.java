/*
 * Moves a sticker's url and local path between components as a Parcelable. writeToParcel writes
 * url and then localPath, and CREATOR rebuilds the object through the Parcel constructor.
 * localPath stays null until setLocalPath is called.
 */
package com.syvovan.main.service.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of the server's sticker list: its image url, and where it was downloaded to.
 */
public class ImageStickerBean implements Parcelable {

    private String url;

    private String localPath;

    public ImageStickerBean() {
    }

    /**
     * Reads must follow the write order in writeToParcel; swapping them would put the url into
     * localPath.
     */
    protected ImageStickerBean(Parcel in) {
        url = in.readString();
        localPath = in.readString();
    }

    public static final Creator<ImageStickerBean> CREATOR = new Creator<ImageStickerBean>() {
        @Override
        public ImageStickerBean createFromParcel(Parcel in) {
            return new ImageStickerBean(in);
        }

        @Override
        public ImageStickerBean[] newArray(int size) {
            return new ImageStickerBean[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(localPath);
    }
}
