// Stand-in for the Qiniu short-video SDK's PLWatermarkSetting: a picture laid over the edited video.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

public class PLWatermarkSetting {

    private Bitmap bitmap;
    private float x;
    private float y;
    private float sizeWidth;
    private float sizeHeight;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        sizeWidth = width;
        sizeHeight = height;
    }

    /** Width of the picture in pixels, 0 without one. */
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Height of the picture in pixels, 0 without one. */
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
