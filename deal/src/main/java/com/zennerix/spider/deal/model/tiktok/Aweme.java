/*
 * One feed item that bundles video, statistics and author beans with a description; each nested
 * bean is stored by reference and may be null.
 */
package com.zennerix.spider.deal.model.tiktok;

public class Aweme {
    /**
     * Primitive boolean, so a missing flag reads as false, not null; the douyin RawData uses an
     * int isAd instead.
     */
    private boolean ads;    //广告标识
    private Video video;
    private Statistics statistics;
    private String desc;
    private Author author;

    /**
     * Named getAds rather than isAds; JavaBeans introspection still accepts the get prefix for a
     * boolean property.
     */
    public boolean getAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public String toString() {
        return "Aweme{" +
                "ads=" + ads +
                ", video=" + video +
                ", statistics=" + statistics +
                ", desc='" + desc + '\'' +
                ", author=" + author +
                '}';
    }
}
