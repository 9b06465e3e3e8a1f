/*
 * Media part of a feed entry: two Cover beans, one for the play address and one for the cover
 * image, plus the frame size.
 */
package com.zennerix.spider.deal.model.douyin;

public class Video {
    private Cover playAddr;    //播放地址
    private Cover originCover;    //封面
    /**
     * Boxed Double, so missing dimensions stay null; a ratio such as 720 / 1280 = 0.5625 needs
     * both values to be non-null first.
     */
    private Double height;
    private Double width;

    public Cover getPlayAddr() {
        return playAddr;
    }

    public void setPlayAddr(Cover playAddr) {
        this.playAddr = playAddr;
    }

    public Cover getOriginCover() {
        return originCover;
    }

    public void setOriginCover(Cover originCover) {
        this.originCover = originCover;
    }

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

    @Override
    public String toString() {
        return "Video{" +
                "playAddr=" + playAddr +
                ", originCover=" + originCover +
                ", height=" + height +
                ", width=" + width +
                '}';
    }
}
