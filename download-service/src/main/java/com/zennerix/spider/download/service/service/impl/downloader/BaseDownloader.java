/*
 * Takes one download request from a queue and carries it through optional pretreatment, content
 * download, post-processing for some processors, and hand-off to the integration service. It
 * writes monitor entries at the start and at the end. Each call to execute handles exactly one
 * item and blocks until one is available. The steps must run in this order: pretreatment may
 * change the request before the download, and the post-processor may update the request's
 * processor parameter before it is passed on with the content.
 */
package com.zennerix.spider.download.service.service.impl.downloader;

import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.factory.PretreatmentFactory;
import com.zennerix.spider.download.integration.DealIntegrationService;
import com.zennerix.spider.download.service.service.DownLoadService;
import com.zennerix.spider.download.service.service.DownloadContentService;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.service.postprocess.PostProcess;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 一般下载器，提供常规的下载公网文本内容
 *
 */
@Service
public class BaseDownloader implements DownLoadService {

    private Logger log = LoggerFactory.getLogger(BaseDownloader.class);
    private final PretreatmentFactory pretreatmentFactory;
    private final DownloadContentService downloadContentService;
    private final DealIntegrationService dealIntegrationService;
    private final PostProcess postProcess;

    @Autowired
    public BaseDownloader(PretreatmentFactory pretreatmentFactory,
                          DownloadContentService downloadContentService,
                          DealIntegrationService dealIntegrationService,
                          PostProcess postProcess) {
        this.pretreatmentFactory = pretreatmentFactory;
        this.downloadContentService = downloadContentService;
        this.dealIntegrationService = dealIntegrationService;
        this.postProcess = postProcess;
    }

    /**
     * 取出下载对象，预处理后下载，再后处理并交由处理服务处理下载内容
     *
     * @param queue queue
     */
    @Override
    public void execute(BlockingQueue<DownloadDto> queue) {
        DownloadDto downloadDto = null;
        try {
            downloadDto = queue.take();
        }catch (Exception e){
            log.error("获取下载对象失败,exception:", e);
            Thread.currentThread().interrupt();
            return;
        }
        log.info("【获取下载对象成功】，downloadDto : {} , the queue length :{}", downloadDto, queue.size());
        // 预处理
        if (Objects.nonNull(downloadDto.getPretreatmentEnum())) {
            preDeal(downloadDto);
            log.info("【预处理下载对象成功】，downloadDto :{}", downloadDto);
        }

        log.info(MonitorConstant.MONITOR,
            MonitorHelper.ofSuccessLog(
                "DOWNLOAD_START",
                downloadDto.getProcessorParameter()));
        // When isDownload is explicitly false, nothing is fetched and the serial number is used as
        // the content. A null flag counts as true and triggers a real download.
        String html = "";
        if (null != downloadDto.getIsDownload() && !downloadDto.getIsDownload()) {
            html = downloadDto.getProcessorParameter().getSerialNum();
        } else {
            html = downloadContentService.downloadHtml(downloadDto);
        }
        // 后处理
        postProcess(downloadDto, html);
        log.info("【后处理下载对象成功】，downloadDto :{}", downloadDto);

        // Blank content is not passed on, but the end monitor entry below is still written.
        if (StringUtils.isNotBlank(html)) {
            dealIntegrationService.dealContent(downloadDto, html);
        }
        log.info(MonitorConstant.MONITOR,
            MonitorHelper.ofSuccessLog(
                "DOWNLOAD_END",
                downloadDto.getProcessorParameter()));
    }


    /**
     * 下载前预处理
     *
     * @param downloadDto downloadDto
     */
    private void preDeal(DownloadDto downloadDto) {
        PretreatmentService pretreatmentService = pretreatmentFactory
            .getPretreatment(downloadDto.getPretreatmentEnum());
        if (null == pretreatmentService) {
            return;
        }
        pretreatmentService.pretreatment(downloadDto);
    }


    /**
     * 下载后处理，仅对微信处理器的下载对象执行
     *
     * @param downloadDto downloadDto
     * @param content     content
     */
    private void postProcess(DownloadDto downloadDto, String content) {
        if (downloadDto.getProcessorParameter().getProcessorEnum()
            .equals(ProcessorEnum.WECHAT)) {
            postProcess.process(downloadDto, content);
        }
    }

}
