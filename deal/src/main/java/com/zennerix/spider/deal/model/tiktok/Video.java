/*
 * Describes a video by a boxed Double height and width plus two Cover objects, cover and
 * downloadAddr. Every field starts null, and toString embeds both covers through their own string
 * forms.
 */
package com.zennerix.spider.deal.model.tiktok;

public class Video {
    /**
     * Boxed Double, so an absent dimension is null; unboxing it for arithmetic, such as dividing
     * width by height, throws NullPointerException.
     */
    private Double height;
    private Double width;
    private Cover cover;
    /**
     * Shares the Cover type with cover, so a download address carries the same structure as the
     * cover image.
     */
    private Cover downloadAddr;

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Cover getDownloadAddr() {
        return downloadAddr;
    }

    public void setDownloadAddr(Cover downloadAddr) {
        this.downloadAddr = downloadAddr;
    }

    @Override
    public String toString() {
        return "Video{" +
                "height=" + height +
                ", width=" + width +
                ", cover=" + cover +
                ", downloadAddr=" + downloadAddr +
                '}';
    }
}
