/*
 * Holds one monitoring report in memory: eight counters track tasks entering and leaving the
 * production, download, processing and save stages for a serial number and URL type.
 */
package com.zennerix.spider.monitor.model.bo;

import lombok.Data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务检查报告类
 *
 */
@Data
public class SpiderMonitorReportBo {
    private String serialNum;
    private String urlType;
    private String monitorTime;

    /**
     * Each counter is an AtomicInteger so concurrent threads can increment it without locking, and
     * each one starts at zero.
     */
    private AtomicInteger prodStart = new AtomicInteger(0); //生成的任务数
    private AtomicInteger prodEnd = new AtomicInteger(0); // 任务生成结束
    private AtomicInteger downloadStart = new AtomicInteger(0); // 下载开始
    private AtomicInteger downloadEnd = new AtomicInteger(0); // 下载结束
    private AtomicInteger dealStart = new AtomicInteger(0); // 处理开始
    private AtomicInteger dealEnd = new AtomicInteger(0); // 处理结束
    private AtomicInteger saveStart = new AtomicInteger(0); // 保存开始
    private AtomicInteger saveEnd = new AtomicInteger(0); // 保存结束

    public SpiderMonitorReportBo() {
    }

}
