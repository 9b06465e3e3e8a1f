/*
 * Bean for a media resource given as one uri plus a list of URLs; Video uses it for both the play
 * address and the cover image.
 */
package com.zennerix.spider.deal.model.douyin;

import java.util.List;

public class Cover {
    private String uri;
    private List<String> urlList;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    @Override
    public String toString() {
        return "Cover{" +
                "uri='" + uri + '\'' +
                ", urlList=" + urlList +
                '}';
    }
}
