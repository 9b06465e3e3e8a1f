/*
 * Mutable bean for the three string identifiers of a coupon lookup; each field has a plain getter
 * and setter, none is validated, and any may be null.
 */
package com.zennerix.spider.deal.model.dataoke;

public class CouponVo {
    private String pid;    //推广位ID
    private String activityId;    //优惠券ID
    private String sellerId;    //卖家ID

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    @Override
    public String toString() {
        // A null field prints as pid='null', which cannot be told apart from the text null.
        return "CouponVo{" +
                "pid='" + pid + '\'' +
                ", activityId='" + activityId + '\'' +
                ", sellerId='" + sellerId + '\'' +
                '}';
    }
}
