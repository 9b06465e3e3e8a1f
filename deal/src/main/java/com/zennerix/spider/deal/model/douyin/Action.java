/*
 * Holds one int diggCount with accessors and toString; because the count is primitive, an unset
 * value reads as 0 and never as null.
 */
package com.zennerix.spider.deal.model.douyin;

public class Action {
    private int diggCount;

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    @Override
    public String toString() {
        return "Action{" +
                "diggCount=" + diggCount +
                '}';
    }
}
