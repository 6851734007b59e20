package com.syvovan.main.service.response;

/**
 * One product of the VIP price list; prices are in cents.
 */
public class OrderPrice {

    /**
     * proid : 商品id
     * ptitle : 商品名称
     * taginfo : 标签描述
     * saleprice : 售价（分）
     * price : 原价（分），0为无原价
     * isdefault : 1为默认选中
     */

    private long proid;
    private String ptitle;
    private String taginfo;
    private int saleprice;
    private int price;
    private int isdefault;

    public long getProid() {
        return proid;
    }

    public String getPtitle() {
        return ptitle;
    }

    public String getTaginfo() {
        return taginfo;
    }

    public int getSaleprice() {
        return saleprice;
    }

    /**
     * A value of 0 means there is no original price. Prices are in cents: 1990 is 19.90.
     */
    public int getPrice() {
        return price;
    }

    //是否系统默认推荐
    public boolean judgeIsDefaultChoose() {
        // Any value but 1, including a missing field left at 0, means not preselected.
        return isdefault == 1;
    }
}
