/*
 * Holds device and app identification values, each kept in a private field with a plain getter and
 * setter and no checks or conversion. The only constructor takes servid, so every instance is
 * created with that value set. All other fields stay null, or 0 for the int fields, until their
 * setters are called.
 */
package com.valrivel.commonmodel.network.retrofit.bean;

public class Hdata {
    private String citycode;//城市编码
    private String andid;//安卓id
    private String andserial;//硬件序列号
    private String idfa;//苹果id
    private String idfv;//苹果id
    private String mac;//mac地址
    private String imei;//手机唯一ID
    private String imsi;//手机SIM序号
    private String channo; //渠道来源
    private String mfrs; //设备厂商
    private String model; //设备型号
    private String noncestr; //随机字符
    private String pkgname; //产品标识
    /**
     * Stays 0 if setOscode is never called, which is neither of the two codes listed.
     */
    private int oscode; //1: 安卓；2：苹果
    private String devcode;//设备Id
    /**
     * The initializer of 0 is always overwritten, because the only constructor assigns servid from
     * its argument.
     */
    private int servid=0;
    /**
     * Stays 0 until setAppid is called.
     */
    private int appid;//应用ID
    private String pushid;//友盟推送ID

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getServid() {
        return servid;
    }

    public void setServid(int servid) {
        this.servid = servid;
    }
    //以下参数为可变参数
    private String utoken; //token

    /**
     * Returns null until setUtoken has been called.
     */
    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getAndid() {
        return andid;
    }

    public void setAndid(String andid) {
        this.andid = andid;
    }

    public String getAndserial() {
        return andserial;
    }

    public void setAndserial(String andserial) {
        this.andserial = andserial;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getIdfv() {
        return idfv;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getChanno() {
        return channo;
    }

    public void setChanno(String channo) {
        this.channo = channo;
    }

    public String getMfrs() {
        return mfrs;
    }

    public void setMfrs(String mfrs) {
        this.mfrs = mfrs;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public int getOscode() {
        return oscode;
    }

    public void setOscode(int oscode) {
        this.oscode = oscode;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    /**
     * With no no-argument constructor, any code creating an Hdata has to choose a servid up front;
     * setServid can still change it later.
     */
    public Hdata(int servid){
        this.servid=servid;
    }
}
