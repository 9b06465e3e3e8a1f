/*
 * Single-field wrapper that gives the author's Info its own JSON level; getInfo() returns null
 * until it is set.
 */
package com.zennerix.spider.deal.model.douyin;

public class User {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "User{" +
                "info=" + info +
                '}';
    }
}
