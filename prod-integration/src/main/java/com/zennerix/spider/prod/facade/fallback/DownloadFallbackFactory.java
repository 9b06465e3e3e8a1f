/*
 * Supplies the fallback used when a call through DownloadFeignService fails: Feign's Hystrix
 * support passes the failure cause to create, and both methods of the returned client log that
 * cause with its stack trace and return a failed ResponseModel instead of throwing. Callers
 * therefore see the failure only in the response, not as an exception.
 */
package com.zennerix.spider.prod.facade.fallback;

import com.zennerix.spider.prod.facade.DownloadFeignService;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import feign.hystrix.FallbackFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class DownloadFallbackFactory implements FallbackFactory<DownloadFeignService> {

    private static final Logger log = LogManager.getLogger(DownloadFallbackFactory.class);

    @Override
    public DownloadFeignService create(Throwable throwable) {
        return new DownloadFeignService() {
            @Override
            public ResponseModel<Boolean> download(DownloadDto downloadParam) {
                log.error(throwable.getMessage(), throwable);
                // The parameters are ignored; every call gets the same failed response.
                return ResponseModelFactory.FAILED();
            }

            @Override
            public ResponseModel<String> pageDownload(String url, boolean isProxy) {
                log.error(throwable.getMessage(), throwable);
                return ResponseModelFactory.FAILED();
            }
        };
    }
}
