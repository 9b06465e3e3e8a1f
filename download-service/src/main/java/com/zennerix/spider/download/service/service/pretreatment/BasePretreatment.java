/*
 * Shared base for pretreatments that must tell the first request for a seed URL apart from
 * follow-up requests.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.download.facade.model.DownloadDto;

class BasePretreatment {

    boolean isOriginUrl(DownloadDto downloadDto) {
        // The comparison is called on the current URL, so that URL must not be null; a null origin
        // URL gives false.
        return downloadDto.getProcessorParameter().getUrl().equals(downloadDto.getProcessorParameter().getOriginUrl());
    }
}
