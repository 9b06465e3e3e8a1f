/*
 * Forwards batches of URLs to a remote task service through TaskFeignService, with one method each
 * for detail URLs, list-queue URLs and image URLs. Each method rejects a blank serial number or an
 * empty list, then copies the serial number, origin URL, JSON object and persistence and processor
 * enums from the ProcessorParameter into a fresh TaskUrlDto. The URL list is serialized to a JSON
 * array string, and the matching remote method is called. The outcome becomes a Boolean: true only
 * when the ResponseModel reports success, while rejected input, unsuccessful responses and
 * exceptions caught around the remote call are logged and return false.
 */
package com.zennerix.spider.deal.integration.task;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.prod.facade.model.dto.TaskUrlDto;
import com.zennerix.spider.prod.facade.service.TaskFeignService;
import com.zennerix.spider.response.ResponseModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 任务处理类
 */
@Service
public class TaskIntegration {
    private static final Logger LOG = LoggerFactory.getLogger(TaskIntegration.class);

    /**
     * Spring injects this remote client, which all three methods share; the class keeps no
     * per-call state of its own.
     */
    @Autowired
    private TaskFeignService taskFeignService;

    /**
     * Sends detail-page URLs and passes forcedDownload through unchanged. It returns false without
     * any remote call when the serial number is blank or the list is null or empty.
     */
    public Boolean pushDetailsList(List<String> urlList, ProcessorParameter processorParameter, Boolean forcedDownload) {
        if (StringUtils.isBlank(processorParameter.getSerialNum())) {
            LOG.warn("【发送详情url】the serialNum is null.");
            return false;
        }
        if (null == urlList || urlList.size() == 0) {
            LOG.warn("【发送详情url】the url list is null,the serial num is {}", processorParameter.getSerialNum());
            return false;
        }

        // The level check skips building the message when debug is off; urlList.get(0) cannot fail
        // here because an empty list was already rejected.
        if (LOG.isDebugEnabled()){
            LOG.debug("【发送详情url】originUrl is {},detail url size is {}，first url is {}",
                    processorParameter.getOriginUrl(), urlList.size(), urlList.get(0));
        }

        TaskUrlDto taskUrlDto = new TaskUrlDto();
        taskUrlDto.setSerialNum(processorParameter.getSerialNum());
        // The list travels as one JSON string, for example ["a","b"] for two URLs, not as a Java
        // list.
        taskUrlDto.setUrlList(JSONObject.toJSONString(urlList));
        taskUrlDto.setOriginUrl(processorParameter.getOriginUrl());
        taskUrlDto.setForcedDownload(forcedDownload);
        taskUrlDto.setJsonObject(processorParameter.getJsonObject());
        taskUrlDto.setPersistenceEnum(processorParameter.getPersistenceEnum());
        taskUrlDto.setProcessorEnum(processorParameter.getProcessorEnum());
        // Only URL_COMMENT is forwarded as a type; any other type is sent as null. This line sits
        // before the try block, so an exception thrown here reaches the caller instead of becoming
        // false.
        taskUrlDto.setType(processorParameter.getType().equals(UrlTypeEnum.URL_COMMENT) ? UrlTypeEnum.URL_COMMENT : null);

        try {
            // A response whose isSuccess is false is logged with its message; if the call itself
            // throws, the catch below logs the serial number and the exception.
            ResponseModel<Boolean> result = taskFeignService.pushDetailsList(taskUrlDto);
            if (result.isSuccess()) {
                return true;
            } else {
                LOG.error("【发送详情url】error,msg:{}", result.getMessage());
                return false;
            }
        } catch (Exception e) {
            LOG.error("【发送详情url】error ,the serial number is {}", processorParameter.getSerialNum(), e);
            return false;
        }
    }

    /**
     * Builds the same DTO as pushDetailsList but also sets prodFirst, leaves the type unset and
     * writes no debug line.
     */
    public Boolean pushQueueList(List<String> urlList, ProcessorParameter processorParameter, Boolean forcedDownload, Boolean prodFirst) {
        if (StringUtils.isBlank(processorParameter.getSerialNum())) {
            LOG.warn("【发送列表url】 error,the serialNum is null.");
            return false;
        }
        if (null == urlList || urlList.size() == 0) {
            LOG.warn("【发送列表url】 error,the url list is null,the serial num is {}", processorParameter.getSerialNum());
            return false;
        }

        TaskUrlDto taskUrlDto = new TaskUrlDto();
        taskUrlDto.setSerialNum(processorParameter.getSerialNum());
        taskUrlDto.setUrlList(JSONObject.toJSONString(urlList));
        taskUrlDto.setOriginUrl(processorParameter.getOriginUrl());
        taskUrlDto.setForcedDownload(forcedDownload);
        taskUrlDto.setJsonObject(processorParameter.getJsonObject());
        taskUrlDto.setPersistenceEnum(processorParameter.getPersistenceEnum());
        taskUrlDto.setProcessorEnum(processorParameter.getProcessorEnum());
        taskUrlDto.setProdFirst(prodFirst);
        try {
            ResponseModel<Boolean> result = taskFeignService.pushQueueList(taskUrlDto);
            if (result.isSuccess()) {
                return true;
            } else {
                LOG.error("【发送列表url】error,msg:{}", result.getMessage());
                return false;
            }
        } catch (Exception e) {
            LOG.error("【发送列表url】 error ,the serial number is {}", processorParameter.getSerialNum(), e);
            return false;
        }

    }

    /**
     * Sends image URLs; unlike the other two methods it builds the DTO inside the try and always
     * sets forcedDownload to true.
     */
    public Boolean pushImageUrl(List<String> urlList, ProcessorParameter processorParameter) {
        if (StringUtils.isBlank(processorParameter.getSerialNum())) {
            LOG.warn("【发送图片url】 error,the serialNum is null.");
            return false;
        }
        if (null == urlList || urlList.size() == 0) {
            LOG.warn("【发送图片url】 error,the url list is null,the serial num is {}", processorParameter.getSerialNum());
            return false;
        }
        try {
            TaskUrlDto taskUrlDto = new TaskUrlDto();
            taskUrlDto.setSerialNum(processorParameter.getSerialNum());
            taskUrlDto.setUrlList(JSONObject.toJSONString(urlList));
            taskUrlDto.setOriginUrl(processorParameter.getOriginUrl());
            taskUrlDto.setJsonObject(processorParameter.getJsonObject());
            taskUrlDto.setPersistenceEnum(processorParameter.getPersistenceEnum());
            taskUrlDto.setProcessorEnum(processorParameter.getProcessorEnum());
            taskUrlDto.setForcedDownload(true);

            ResponseModel<Boolean> result = taskFeignService.pushImageList(taskUrlDto);
            // This runs before the success check, so the full serialized list is logged at info
            // level for both successful and unsuccessful responses.
            LOG.info("【发送图片url结束】serialNum:{},originUrl:{},url:{}", processorParameter.getSerialNum(),processorParameter.getOriginUrl(), JSONObject.toJSONString(urlList));
            if (result.isSuccess()) {
                return true;
            } else {
                LOG.error("【发送图片url结束】error,msg:{}", result.getMessage());
                return false;
            }

        } catch (Exception e) {
            LOG.error("【发送图片url】 error ,the serial number is {}", processorParameter.getSerialNum(), e);
            return false;
        }
    }

}
