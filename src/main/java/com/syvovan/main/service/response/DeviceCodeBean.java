/*
 * Holds a single devcode string behind a getter and setter, with no checks on the value.
 */
package com.syvovan.main.service.response;

public class DeviceCodeBean {


    /**
     * devcode : txt文件里面的唯一码
     */

    private String devcode;

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }
}
