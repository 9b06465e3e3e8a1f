/*
 * Sends a download request to download-service through DownloadFeignService and turns the
 * ResponseModel into a plain Boolean. Image downloads go through the same call.
 */
package com.zennerix.spider.prod.integration.download.impl;

import com.zennerix.spider.prod.facade.DownloadFeignService;
import com.zennerix.spider.prod.integration.download.DownLoadIntegrationService;
import com.zennerix.spider.prod.integration.download.model.DownLoadDto;
import com.zennerix.spider.response.ResponseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下载服务调用：download-service /downloader/download
 */
@Service
public class DownLoadIntegrationServiceImpl implements DownLoadIntegrationService {

    private Logger logger = LoggerFactory.getLogger(DownLoadIntegrationServiceImpl.class);

    @Autowired
    private DownloadFeignService downloadFeignService;

    @Override
    public Boolean httpDownLoad(DownLoadDto downLoadDto) {
        ResponseModel<Boolean> responseModel = downloadFeignService.download(downLoadDto);
        if (!responseModel.isSuccess()) {
            // The failure log reads the processor parameter's url, so requests are expected to
            // carry a processor parameter, as ofDownloadDto always sets one.
            logger.warn("download fail, url: {}, message: {}", downLoadDto.getProcessorParameter().getUrl(), responseModel.getMessage());
        }
        // Returns true only when the call succeeded and data is Boolean.TRUE. Null or false data
        // gives false even when the call itself succeeded.
        return responseModel.isSuccess() && Boolean.TRUE.equals(responseModel.getData());
    }

    @Override
    public Boolean httpDownLoadImage(DownLoadDto downLoadDto) {
        return httpDownLoad(downLoadDto);
    }
}
