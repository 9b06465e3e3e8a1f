/*
 * JSON shape of one monitor log payload; Lombok generates its getters, setters, equals, hashCode
 * and toString.
 */
package com.zennerix.spider.constant.monitor;

import lombok.Data;

@Data
public class MonitorLogDto {
    private String monitorFlow;
    private String serialNum;
    private String urlType;
    private Boolean success;
    private String errorCode;
    private String errorMessage;
}
