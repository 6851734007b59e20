// Stand-in for the Qiniu short-video SDK's PLDisplayMode: how a video fits the rectangle it is given.
package com.qiniu.pili.droid.shortvideo;

public enum PLDisplayMode {
    FIT,
    FULL
}
