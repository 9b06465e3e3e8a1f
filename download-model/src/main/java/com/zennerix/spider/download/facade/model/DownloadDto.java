/*
 * Request payload for a download: target and processing settings, proxy choice, pretreatment type
 * and parameter, charset, login accounts and extra headers; Lombok @Data supplies accessors,
 * equals, hashCode and toString.
 */
package com.zennerix.spider.download.facade.model;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;

import java.util.List;

import lombok.Data;

import org.apache.http.Header;

/**
 * 下载请求
 */
@Data
public class DownloadDto {

    /**
     * Stays GET unless the caller sets another method.
     */
    private String method = "GET";

    private String referer;

    private String channel;

    private String cookie;

    private String userAgent;

    private String paramJsonString;

    private ProxyFlagEnum proxyFlag;

    private PretreatmentEnum pretreatmentEnum;

    private String pretreatmentParam;

    private String charset;

    private ProcessorParameter processorParameter;

    private Boolean isDownload;

    private List<LoginAccountDto> loginAccountParams;

    private List<Header> extraHeader;
}
