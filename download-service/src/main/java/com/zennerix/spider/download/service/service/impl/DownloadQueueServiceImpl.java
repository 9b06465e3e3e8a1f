/*
 * Checks a download request and places it on one of three static queues held by DownloadPool, from
 * which the downloaders take work. put first runs checkParameters, which throws BaseRunException
 * on the first missing field, then chooseQueue picks the queue from the processor type and proxy
 * flag. Validation must come first because chooseQueue reads the processor parameter, its
 * processor enum and the proxy flag without null checks. Every failure is logged and reported as
 * false instead of being thrown to the caller.
 */
package com.zennerix.spider.download.service.service.impl;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.processes.DownloadPool;
import com.zennerix.spider.download.service.service.DownloadQueueService;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 数据下载队列服务
 *
 */
@Service
public class DownloadQueueServiceImpl implements DownloadQueueService {
    private static final Logger LOG = LoggerFactory.getLogger(DownloadQueueServiceImpl.class);
    @Override
    public Boolean put(DownloadDto downloadDto) {
        try {
            checkParameters(downloadDto);
            LOG.info("【参数校验通过】,the downloadDto is {}",downloadDto);
        }catch (BaseRunException e){
            LOG.error("【参数校验失败】,downloadDto is {},exception:",downloadDto,e);
            return false;
        }

        try {
            chooseQueue(downloadDto).put(downloadDto);
            LOG.info("【下载对象入队】,downloadDto is:{}",downloadDto);
        }catch (Exception e){
            LOG.error("【下载对象入队错误】",e);
            return false;
        }
        return true;
    }


    /**
     * 根据下载类型和代理标记选择队列
     * @param downloadDto downloadDto
     * @return 选择的队列
     */
    private LinkedBlockingQueue<DownloadDto> chooseQueue(DownloadDto downloadDto){
        ProcessorEnum processorEnum = downloadDto.getProcessorParameter().getProcessorEnum();
        if(processorEnum.equals(ProcessorEnum.IMAGE)){
            return DownloadPool.imageDownloadQueue;
        }
        if(downloadDto.getProxyFlag().equals(ProxyFlagEnum.PROXY_OPEN)){
            return DownloadPool.proxyDownloadQueue;
        }
        return DownloadPool.downloadQueue;
    }

    /**
     * 参数校验方法
     * @param downloadDto downloadDto
     */
    private void checkParameters(DownloadDto downloadDto){
        if (null == downloadDto) {
            throw new BaseRunException("【下载参数检查错误】,downloadDto is null ");
        }
        if (null == downloadDto.getProxyFlag()) {
            throw new BaseRunException("【下载参数检查错误】,proxyFlag is null ,the downloadDto is "+downloadDto);
        }
        if (null == downloadDto.getProcessorParameter()) {
            throw new BaseRunException("【下载参数检查错误】,processorParameter is null ,the downloadDto is "+downloadDto);
        }
        if (StringUtils.isBlank(downloadDto.getProcessorParameter().getUrl())) {
            throw new BaseRunException("【下载参数检查错误】,url is null ,the downloadDto is "+downloadDto);
        }
        if (StringUtils.isBlank(downloadDto.getProcessorParameter().getOriginUrl())) {
            throw new BaseRunException("【下载参数检查错误】,originUrl is null ,the downloadDto is "+downloadDto);
        }
        if (StringUtils.isBlank(downloadDto.getProcessorParameter().getSerialNum())) {
            throw new BaseRunException("【下载参数检查错误】,serialNum is null ,the downloadDto is "+downloadDto);
        }
        if (null==downloadDto.getProcessorParameter().getType()) {
            throw new BaseRunException("【下载参数检查错误】,type is null,the downloadDto is "+downloadDto);
        }
        if(null== downloadDto.getProcessorParameter().getProcessorEnum()){
            throw new BaseRunException("【下载参数检查错误】,processorEnum is null,the downloadDto is "+downloadDto);
        }
        if(null== downloadDto.getProcessorParameter().getPersistenceEnum()){
            throw new BaseRunException("【下载参数检查错误】,persistenceEnum is null,the downloadDto is "+downloadDto);
        }
    }

}
