/*
 * Builds monitor log lines and reads them back. Each builder fills a MonitorLogDto, turns it into
 * JSON with fastjson and wraps it between MonitorConstant.MONITOR_PREFIX and MONITOR_SUFFIX. parse
 * finds that wrapped JSON inside any longer log line and turns it back into a MonitorLogDto. The
 * ProcessorParameter overloads only pick out the serial number and URL type before delegating.
 */
package com.zennerix.spider.constant.monitor;

import com.alibaba.fastjson.JSON;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;

/**
 * 监控日志内容生成：MONITOR_PREFIX + MonitorLogDto json + MONITOR_SUFFIX
 */
public class MonitorHelper {

    public static String ofSuccessLog(String monitorFlow, ProcessorParameter processorParameter) {
        // Throws NullPointerException when processorParameter is null.
        return ofSuccessLog(monitorFlow, processorParameter.getSerialNum(), processorParameter.getType());
    }

    public static String ofSuccessLog(String monitorFlow, String serialNum, UrlTypeEnum urlType) {
        return of(monitorFlow, serialNum, urlType, true, null, null);
    }

    public static String ofFailLog(String monitorFlow, ProcessorParameter processorParameter, ErrorEnum error, String errorMessage) {
        return ofFailLog(monitorFlow, processorParameter.getSerialNum(), processorParameter.getType(), error, errorMessage);
    }

    public static String ofFailLog(String monitorFlow, String serialNum, UrlTypeEnum urlType, ErrorEnum error, String errorMessage) {
        // A null error gives a null errorCode instead of failing.
        return of(monitorFlow, serialNum, urlType, false, error == null ? null : error.getCode(), errorMessage);
    }

    /**
     * 从日志行中取出监控内容，没有时返回null
     */
    public static MonitorLogDto parse(String line) {
        int start = line.indexOf(MonitorConstant.MONITOR_PREFIX);
        int end = line.lastIndexOf(MonitorConstant.MONITOR_SUFFIX);
        // Uses the first prefix and the last suffix, so text the logger adds before or after the
        // payload is skipped; a line missing either marker, or with the suffix before the prefix,
        // gives null.
        if (start < 0 || end < start) {
            return null;
        }
        return JSON.parseObject(line.substring(start + MonitorConstant.MONITOR_PREFIX.length(), end), MonitorLogDto.class);
    }

    private static String of(String monitorFlow, String serialNum, UrlTypeEnum urlType, Boolean success, String errorCode, String errorMessage) {
        MonitorLogDto dto = new MonitorLogDto();
        dto.setMonitorFlow(monitorFlow);
        dto.setSerialNum(serialNum);
        // Stores the enum name, so a reader can parse the JSON without the enum class; a null type
        // stays null.
        dto.setUrlType(urlType == null ? null : urlType.name());
        dto.setSuccess(success);
        dto.setErrorCode(errorCode);
        dto.setErrorMessage(errorMessage);
        return MonitorConstant.MONITOR_PREFIX + JSON.toJSONString(dto) + MonitorConstant.MONITOR_SUFFIX;
    }
}
