/*
 * Maps one row of the user table: userid is the primary key, and the other five fields become
 * columns of the same names. judgeIsVip reads the isvip flag. becomeVip changes only this object,
 * so the stored row keeps its old value until the object is saved again.
 */
package com.valrivel.commonmodel.database.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The logged-in user as the server sends it (getuinfo, oauthlogin) and as the user table keeps it.
 */
@Entity(tableName = "user")
public class User {
    @PrimaryKey
    private int userid;
    private String token;
    private String faceurl;
    private String nickname;
    /**
     * VIP expiry, unix seconds
     */
    private int viptime;
    /**
     * 1: vip, 0: not vip
     */
    private int isvip;

    /**
     * Any value other than 1 counts as not VIP. viptime is not consulted, so a user with isvip 1
     * counts as VIP whatever the expiry.
     */
    public boolean judgeIsVip() {
        return isvip == 1;
    }

    public void becomeVip() {
        isvip = 1;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getViptime() {
        return viptime;
    }

    public void setViptime(int viptime) {
        this.viptime = viptime;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }
}
