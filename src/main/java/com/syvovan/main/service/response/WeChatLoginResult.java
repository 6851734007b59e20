/*
 * Pairs a token string, utoken, with a User object, uinfo; both are plain fields that start as
 * null until set.
 */
package com.syvovan.main.service.response;

import com.valrivel.commonmodel.database.bean.User;

public class WeChatLoginResult {

    private String utoken;
    private User uinfo;

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public User getUinfo() {
        return uinfo;
    }

    public void setUinfo(User uinfo) {
        this.uinfo = uinfo;
    }
}
