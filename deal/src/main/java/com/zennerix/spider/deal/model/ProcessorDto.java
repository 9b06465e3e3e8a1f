/*
 * Wraps a DealDto together with a flag saying whether a download is forced.
 */
package com.zennerix.spider.deal.model;

import com.zennerix.spider.deal.facade.model.DealDto;

public class ProcessorDto {
    private DealDto dealDto;
    /**
     * The flag defaults to false, but the setter accepts null, so readers should handle a null
     * Boolean.
     */
    private Boolean forcedDownload = false;

    public DealDto getDealDto() {
        return dealDto;
    }

    public void setDealDto(DealDto dealDto) {
        this.dealDto = dealDto;
    }

    public Boolean getForcedDownload() {
        return forcedDownload;
    }

    public void setForcedDownload(Boolean forcedDownload) {
        this.forcedDownload = forcedDownload;
    }
}
