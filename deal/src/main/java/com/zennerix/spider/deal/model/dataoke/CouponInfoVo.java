/*
 * Mutable holder for one CouponData object; data stays null until set, and toString embeds the
 * nested object's own string form.
 */
package com.zennerix.spider.deal.model.dataoke;

public class CouponInfoVo {
    private CouponData data;

    public CouponData getData() {
        return data;
    }

    public void setData(CouponData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CouponInfoVo{" +
                "data=" + data +
                '}';
    }
}
