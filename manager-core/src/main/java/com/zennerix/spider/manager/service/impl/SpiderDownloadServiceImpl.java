/*
 * Downloads one page and extracts its content with a caller-given selector. The download goes
 * through DownloadIntegrationService and the extraction through ContentDealIntegrationService's
 * dealPage. A failure at either step is reported as text in the returned object's content field
 * rather than thrown.
 */
package com.zennerix.spider.manager.service.impl;

import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.manager.integration.service.ContentDealIntegrationService;
import com.zennerix.spider.manager.integration.service.DownloadIntegrationService;
import com.zennerix.spider.manager.model.dto.PageDownloadDto;
import com.zennerix.spider.manager.model.vo.PageContentVo;
import com.zennerix.spider.manager.service.SpiderDownloadService;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpiderDownloadServiceImpl implements SpiderDownloadService {

    private static final Logger logger = LoggerFactory.getLogger(SpiderDownloadServiceImpl.class);

    @Autowired
    DownloadIntegrationService downloadIntegrationService;
    @Autowired
    ContentDealIntegrationService dealIntegrationService;


    @Override
    public PageContentVo pageDownload(PageDownloadDto pageDownloadDto) {

        // The guard skips the getter calls when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("【单页下载】开始,下载链接为:{},选择器为:{}", pageDownloadDto.getUrl(), pageDownloadDto.getSelector());
        }
        PageContentVo pageContentVo = new PageContentVo();
        String content = downloadIntegrationService.pageDownload(pageDownloadDto.getUrl(), false);
        // A blank download stops here with a message naming the URL, and dealPage is never called.
        if (StringUtils.isBlank(content)) {
            pageContentVo.setContent("【下载失败】，内容为空，链接为:" + pageDownloadDto.getUrl());
            return pageContentVo;
        }
        PageDealVo pageModel = dealIntegrationService.dealPage(content, pageDownloadDto.getSelector());
        // A null result also yields a message. Otherwise only the content and the head images are
        // copied into the returned object.
        if (Objects.isNull(pageModel)) {
            pageContentVo.setContent("【处理失败】，内容为空，链接为:" + pageDownloadDto.getUrl());
            return pageContentVo;
        }
        pageContentVo.setContent(pageModel.getContent());
        pageContentVo.setHeadImages(pageModel.getHeadImages());
        return pageContentVo;
    }
}
