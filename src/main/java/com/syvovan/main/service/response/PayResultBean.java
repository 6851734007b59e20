/*
 * Holds an integer pay status with a boolean check over it.
 */
package com.syvovan.main.service.response;

public class PayResultBean {


    /**
     * pstatus : 0未支付  1已支付
     */

    private int pstatus;

    public int getPstatus() {
        return pstatus;
    }

    public void setPstatus(int pstatus) {
        this.pstatus = pstatus;
    }


    //是否支付状态
    public boolean judgeHasPay(){

        // Only exactly 1 counts as paid; the default 0 and any other value give false.
        return pstatus==1;

    }


}
