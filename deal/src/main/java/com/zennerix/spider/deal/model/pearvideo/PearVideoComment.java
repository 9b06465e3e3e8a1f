/*
 * Holds a list of PearComment with only a getter and setter; with no toString override, printing
 * it shows Object's default class name and hash form.
 */
package com.zennerix.spider.deal.model.pearvideo;

import java.util.List;

public class PearVideoComment {
    private List<PearComment> commentList;

    public List<PearComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<PearComment> commentList) {
        this.commentList = commentList;
    }
}
