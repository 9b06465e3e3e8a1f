/*
 * Wraps one RawData object; rawData stays null until setRawData runs, and toString embeds
 * RawData's own string form.
 */
package com.zennerix.spider.deal.model.douyin;

public class Content {

    private RawData rawData;

    public RawData getRawData() {
        return rawData;
    }

    public void setRawData(RawData rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "Content{" +
                "rawData=" + rawData +
                '}';
    }
}
