/*
 * Groups comments three ways: a top-level list, a map from a string key to lists of Comment, and a
 * map from a string key to User. Nothing here ties the map keys to the comments in the list, so
 * lookups depend on whatever keys the code filling these maps uses.
 */
package com.zennerix.spider.deal.model.tencent;

import java.util.List;
import java.util.Map;

public class Data {
    /**
     * All three fields are package-private, so code in this package can bypass the setters.
     */
    List<Comment> oriCommList;
    Map<String, List<Comment>> repCommList;
    Map<String, User> userList;

    public List<Comment> getOriCommList() {
        return oriCommList;
    }

    public void setOriCommList(List<Comment> oriCommList) {
        this.oriCommList = oriCommList;
    }

    public Map<String, List<Comment>> getRepCommList() {
        return repCommList;
    }

    public void setRepCommList(Map<String, List<Comment>> repCommList) {
        this.repCommList = repCommList;
    }

    public Map<String, User> getUserList() {
        return userList;
    }

    public void setUserList(Map<String, User> userList) {
        this.userList = userList;
    }

    @Override
    public String toString() {
        // The printed label is TencentComment rather than the class name Data, so log lines from
        // this object carry that prefix.
        return "TencentComment{" +
                "oriCommList=" + oriCommList +
                ", repCommList=" + repCommList +
                ", userList=" + userList +
                '}';
    }
}
