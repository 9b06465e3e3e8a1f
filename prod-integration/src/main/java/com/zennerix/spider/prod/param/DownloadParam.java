/*
 * Holds the settings for one download request, such as method, headers, request body, proxy and
 * preprocessing choices, charset and login accounts; Lombok's @Data generates its getters,
 * setters, equals, hashCode and toString.
 */
package com.zennerix.spider.prod.param;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;

import java.util.List;

import lombok.Data;

import org.apache.http.Header;
import org.springframework.http.HttpMethod;

@Data
public class DownloadParam {

    /**
     * Stored as the method's name and set to GET unless changed.
     */
    private String method = HttpMethod.GET.name();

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

    private List<LoginAccountParam> loginAccountParams;

    private List<Header> extraHeader;


}
