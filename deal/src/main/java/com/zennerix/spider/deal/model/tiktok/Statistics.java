/*
 * Holds one int diggCount with accessors and toString; as a primitive, an unset count reads as 0
 * and never as null.
 */
package com.zennerix.spider.deal.model.tiktok;

public class Statistics {
    private int diggCount;

    public int getDiggCount() {
        return diggCount;
    }

    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }

    @Override
    public String toString() {
        return "Statistics{" +
                "diggCount=" + diggCount +
                '}';
    }
}
