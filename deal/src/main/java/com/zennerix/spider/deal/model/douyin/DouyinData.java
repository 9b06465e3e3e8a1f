/*
 * Pairs one Comment with an ad value kept as a String, each with a getter and setter.
 */
package com.zennerix.spider.deal.model.douyin;

public class DouyinData {
    private Comment comment;
    /**
     * Stored as text; toString quotes it, so an unset ad prints as 'null', while the comment is
     * embedded unquoted through its own toString.
     */
    private String ad;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    @Override
    public String toString() {
        return "DouyinData{" +
                "comment=" + comment +
                ", ad='" + ad + '\'' +
                '}';
    }
}
