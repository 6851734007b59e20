// Stand-in for UMeng share's SHARE_MEDIA: the platforms a sign-in can go through.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only WeChat here; the SDK lists more platforms.
     */
    WEIXIN
}
