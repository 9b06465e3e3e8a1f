/*
 * Author picture and nickname nested in VideoContent; there is no toString, so printing shows the
 * default Object form.
 */
package com.zennerix.spider.deal.model.pearvideo;

public class UserInfo {
    private String pic;
    private String nickname;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
