/*
 * Display data of a commenter, a nick plus a head image string; it carries no id, so linking it to
 * a Comment's userId depends on where it was found.
 */
package com.zennerix.spider.deal.model.tencent;

public class User {
    private String nick;
    private String head;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    @Override
    public String toString() {
        return "User{" +
                "nick='" + nick + '\'' +
                ", head='" + head + '\'' +
                '}';
    }
}
