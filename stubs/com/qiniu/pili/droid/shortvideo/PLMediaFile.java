// Stand-in for the Qiniu short-video SDK's PLMediaFile: a video file's duration, size, rotation, bitrate and
// frames, read by android.media.MediaMetadataRetriever (under Robolectric, from what a test registers with
// its shadow). A file the retriever cannot open reads as zeros and gives no frames.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class PLMediaFile {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean open;
    private final long durationMs;
    private final int videoWidth;
    private final int videoHeight;
    private final int videoRotation;
    private final int videoBitrate;

    public PLMediaFile(String path) {
        try {
            retriever.setDataSource(path);
            open = true;
        } catch (RuntimeException e) {
            closeRetriever();
        }
        durationMs = metadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        videoWidth = (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        videoHeight = (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        videoRotation = (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        videoBitrate = (int) metadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Clockwise rotation in degrees: 0, 90, 180 or 270. */
    public int getVideoRotation() {
        return videoRotation;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    /** The frame at timeMs (the nearest key frame if isKeyFrame), or null. */
    public synchronized PLVideoFrame getVideoFrameByTime(long timeMs, boolean isKeyFrame) {
        if (!open) {
            return null;
        }
        int option = isKeyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST;
        Bitmap bitmap = retriever.getFrameAtTime(timeMs * 1000, option);
        return bitmap == null ? null : new PLVideoFrame(bitmap);
    }

    /** As getVideoFrameByTime(timeMs, isKeyFrame), scaled to width x height. */
    public PLVideoFrame getVideoFrameByTime(long timeMs, boolean isKeyFrame, int width, int height) {
        PLVideoFrame frame = getVideoFrameByTime(timeMs, isKeyFrame);
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        return new PLVideoFrame(Bitmap.createScaledBitmap(frame.toBitmap(), width, height, true));
    }

    public synchronized void release() {
        if (open) {
            open = false;
            closeRetriever();
        }
    }

    private void closeRetriever() {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing left to free
        }
    }

    private long metadata(int key) {
        if (!open) {
            return 0;
        }
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
