/*
 * Holds the top-level comments as a list next to two String-keyed maps, replies to Comment lists
 * and users to User, so related data is reached by a key lookup rather than by a nested field.
 */
package com.zennerix.spider.deal.model.sohu;

import java.util.List;
import java.util.Map;

public class SohuCommentData {
    private List<Comment> comments;
    /**
     * A key missing from replies makes get return null, not an empty list, so callers must check
     * before iterating.
     */
    private Map<String, List<Comment>> replies;
    private Map<String, User> users;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public Map<String, List<Comment>> getReplies() {
        return replies;
    }

    public void setReplies(Map<String, List<Comment>> replies) {
        this.replies = replies;
    }

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "SohuCommentData{" +
                "comments=" + comments +
                ", replies=" + replies +
                ", users=" + users +
                '}';
    }
}
