/*
 * Pairs two lists, payconf of integers and pricelist of OrderPrice; both are null until set and
 * are handed back as the same references.
 */
package com.syvovan.main.service.response;

import java.util.List;

public class OrderBean {


    private List<Integer> payconf;
    private List<OrderPrice> pricelist;

    public List<Integer> getPayconf() {
        return payconf;
    }

    public void setPayconf(List<Integer> payconf) {
        this.payconf = payconf;
    }

    public List<OrderPrice> getPricelist() {
        return pricelist;
    }

    public void setPricelist(List<OrderPrice> pricelist) {
        this.pricelist = pricelist;
    }
}
