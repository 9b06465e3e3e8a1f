/*
 * Mutable Lombok bean holding one task's URL, serial number, JSON payload, origin URL and three
 * enums; MonitorHelper reads its serial number and type.
 */
package com.zennerix.spider.constant.processor;

import com.zennerix.spider.constant.url.UrlTypeEnum;

import lombok.Data;

/**
 * 任务处理参数，在调度、下载、处理之间传递
 */
@Data
public class ProcessorParameter {
    private String url;
    private String serialNum;
    private String jsonObject;
    private String originUrl;
    private ProcessorEnum processorEnum;
    private PersistenceEnum persistenceEnum;
    private UrlTypeEnum type;
}
