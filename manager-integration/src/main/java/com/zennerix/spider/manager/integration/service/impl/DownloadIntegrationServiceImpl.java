/*
 * Downloads a page through the download facade and hands back only its payload, retrying when the
 * first call throws.
 */
package com.zennerix.spider.manager.integration.service.impl;

import com.zennerix.spider.manager.integration.facade.DownloadFacadeService;
import com.zennerix.spider.manager.integration.service.DownloadIntegrationService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DownloadIntegrationServiceImpl implements DownloadIntegrationService {
    
    private final DownloadFacadeService downloadFacadeService;
    
    @Autowired
    public DownloadIntegrationServiceImpl(DownloadFacadeService downloadFacadeService) {
        this.downloadFacadeService = downloadFacadeService;
    }
    
    @Override
    public String pageDownload(String url, boolean isProxy) {
        // Starting from a failed model keeps the variable non-null at the return, even if every
        // call throws.
        ResponseModel<String> responseModel = ResponseModelFactory.FAILED();
        try {
            responseModel = downloadFacadeService.pageDownload(url, isProxy);
        } catch (Exception e) {
            // Retries run only after the first call throws, not when it returns an unsuccessful
            // model; up to three more calls are made, stopping at the first success.
            for (int i = 0; i < 3; i++) {
                try {
                    responseModel = downloadFacadeService.pageDownload(url, isProxy);
                } catch (Exception retryException) {
                    // A throwing retry leaves the previous model in place, so the last model that
                    // was actually returned is the one used.
                    continue;
                }
                if (responseModel.isSuccess()) {
                    break;
                }
            }
        }
        // The success flag is dropped here; callers see only the data.
        return responseModel.getData();
    }
}
