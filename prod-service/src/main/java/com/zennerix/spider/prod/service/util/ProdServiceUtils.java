/*
 * Builds the names and values shared by the scheduling code: Quartz job and group names from a
 * serial number or task name, the queue element string, and the download request sent to
 * download-service.
 */
package com.zennerix.spider.prod.service.util;

import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.LoginAccountDto;
import com.zennerix.spider.prod.integration.download.model.DownLoadDto;
import com.zennerix.spider.prod.service.constant.Constant;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 调度工具：job名称、队列元素、下载请求
 */
public class ProdServiceUtils {

    /**
     * Job names are a Constant prefix, an underscore and the serial number, so the three job kinds
     * of one task differ only by prefix.
     */
    public static String getJobName(String serialNum) {
        return Constant.JOB_HEAD + "_" + serialNum;
    }

    public static String getQueueJobName(String serialNum) {
        return Constant.JOB_QUEUE_HEAD + "_" + serialNum;
    }

    public static String getDetailsJobName(String serialNum) {
        return Constant.JOB_DETAILS_HEAD + "_" + serialNum;
    }

    public static String getJobGroupName(String taskName) {
        return Constant.JOB_GROUP_HEAD + "_" + taskName;
    }

    /**
     * 队列元素格式：urlConfig键 + URL_JOINT_CHAR + 请求url
     */
    public static String getSaveUrl(String originUrl, String url) {
        // Readers split on URL_JOINT_CHAR and expect two parts, so neither URL may contain the
        // separator. With the separator the tests expect, origin A and url B give
        // A_URL_JOINT_CHAR_B.
        return originUrl + Constant.URL_JOINT_CHAR + url;
    }

    /**
     * 组装下载请求
     */
    public static DownLoadDto ofDownloadDto(String url, String originUrl, String cookie, String userAgent, String referer,
                                            String channel, String serialNum, String urlType, String processorType,
                                            String charset, String pretreatmentParam, PretreatmentEnum pretreatmentType,
                                            ProxyFlagEnum proxyFlag, String persistenceType, String jsonObject,
                                            List<LoginAccountDto> loginAccounts) {
        // Enum fields go on the processor parameter. A blank string gives null; any other value
        // must be an exact constant name, or valueOf throws IllegalArgumentException.
        ProcessorParameter processorParameter = new ProcessorParameter();
        processorParameter.setUrl(url);
        processorParameter.setOriginUrl(originUrl);
        processorParameter.setSerialNum(serialNum);
        // SpiderQueueJob passes UrlTypeEnum.URL_LIST.getValue(), so that value must equal the
        // constant's name for this lookup to work.
        processorParameter.setType(StringUtils.isBlank(urlType) ? null : UrlTypeEnum.valueOf(urlType));
        processorParameter.setProcessorEnum(StringUtils.isBlank(processorType) ? null : ProcessorEnum.valueOf(processorType));
        processorParameter.setPersistenceEnum(StringUtils.isBlank(persistenceType) ? null : PersistenceEnum.valueOf(persistenceType));
        processorParameter.setJsonObject(jsonObject);

        // Headers, charset, pretreatment, proxy and login accounts go on the outer DTO, which
        // wraps the processor parameter.
        DownLoadDto downLoadDto = new DownLoadDto();
        downLoadDto.setCookie(cookie);
        downLoadDto.setUserAgent(userAgent);
        downLoadDto.setReferer(referer);
        downLoadDto.setChannel(channel);
        downLoadDto.setCharset(charset);
        downLoadDto.setPretreatmentParam(pretreatmentParam);
        downLoadDto.setPretreatmentEnum(pretreatmentType);
        downLoadDto.setProxyFlag(proxyFlag);
        downLoadDto.setLoginAccountParams(loginAccounts);
        downLoadDto.setProcessorParameter(processorParameter);
        return downLoadDto;
    }
}
