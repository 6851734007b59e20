/*
 * Wraps a list of ImageStickerBean under iconlist; the getter returns the same list reference that
 * the setter stored.
 */
package com.syvovan.main.service.response;

import java.util.List;

public class ImageSticker {


    private List<ImageStickerBean> iconlist;

    public List<ImageStickerBean> getIconlist() {
        return iconlist;
    }

    public void setIconlist(List<ImageStickerBean> iconlist) {
        this.iconlist = iconlist;
    }
}
