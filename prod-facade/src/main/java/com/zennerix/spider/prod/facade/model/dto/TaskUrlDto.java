/*
 * Request body for the URL push calls: a single string of URLs plus two flags, added to the fields
 * inherited from ProcessorParameter.
 */
package com.zennerix.spider.prod.facade.model.dto;

import com.zennerix.spider.constant.processor.ProcessorParameter;

public class TaskUrlDto extends ProcessorParameter {
    private String urlList;
    /**
     * Both flags start as false rather than null, so a caller that never sets them sends false,
     * though the setters still accept null.
     */
    private Boolean forcedDownload = false;
    private Boolean prodFirst = false;

    public String getUrlList() {
        return urlList;
    }

    public void setUrlList(String urlList) {
        this.urlList = urlList;
    }

    public Boolean getForcedDownload() {
        return forcedDownload;
    }

    public void setForcedDownload(Boolean forcedDownload) {
        this.forcedDownload = forcedDownload;
    }

    public Boolean getProdFirst() {
        return prodFirst;
    }

    public void setProdFirst(Boolean prodFirst) {
        this.prodFirst = prodFirst;
    }
}
