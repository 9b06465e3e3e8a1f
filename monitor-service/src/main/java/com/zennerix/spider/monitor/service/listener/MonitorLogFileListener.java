package com.zennerix.spider.monitor.service.listener;

import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.monitor.MonitorLogDto;
import com.zennerix.spider.monitor.service.service.MonitorLogService;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 跟读各服务共用的监控日志文件（见 constant logback-spring.xml），从启动时的文件末尾开始，
 * 每行中的监控内容交给 MonitorLogService
 */
@Component
public class MonitorLogFileListener extends TailerListenerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(MonitorLogFileListener.class);

    @Value("${spider.monitor.log:/tmp/spider/monitor.log}")
    private String monitorLog;

    @Autowired
    private MonitorLogService monitorLogService;

    private Tailer tailer;

    @PostConstruct
    public void start() {
        logger.info("follow monitor log: {}", monitorLog);
        tailer = Tailer.create(new File(monitorLog), StandardCharsets.UTF_8, this, 500, true, false, 4096);
    }

    @PreDestroy
    public void stop() {
        tailer.stop();
    }

    @Override
    public void handle(String line) {
        try {
            MonitorLogDto monitorLogDto = MonitorHelper.parse(line);
            if (monitorLogDto != null) {
                monitorLogService.saveResult(monitorLogDto);
            }
        } catch (Exception e) {
            logger.error("read monitor log error, line: {}", line, e);
        }
    }

    @Override
    public void handle(Exception e) {
        logger.error("follow monitor log error: {}", monitorLog, e);
    }
}
