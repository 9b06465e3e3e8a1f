/*
 * Bundles one batch of comments as a size count, a list of comment id strings and a list of
 * comment objects, with accessors and a hand-built toString.
 */
package com.zennerix.spider.deal.model.neteast;

import java.util.List;

public class NetEastCommentDto {
    //新列表大小
    private Integer newListSize;
    //评论列表ID
    private List<String> commentIds;
    //评论列表
    private List<NetEastCommentInfo> comments;

    /**
     * Boxed Integer, so an unset size is null, and unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getNewListSize() {
        return newListSize;
    }

    public void setNewListSize(Integer newListSize) {
        this.newListSize = newListSize;
    }

    public List<String> getCommentIds() {
        return commentIds;
    }

    public void setCommentIds(List<String> commentIds) {
        this.commentIds = commentIds;
    }

    public List<NetEastCommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<NetEastCommentInfo> comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        // The output only resembles JSON: a List prints with its own brackets, so ids a and b come
        // out as [[a, b]], comments as {[...]}, and a null list as [null].
        return "{newListSize:" + newListSize +
                ", commentIds:" + "[" + commentIds + "]" +
                ", comments:" + "{" + comments + "}}";
    }
}
