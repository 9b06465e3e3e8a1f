/*
 * Runs fixed pools of daemon worker threads over three shared static queues: the plain and proxy
 * queues go to the base downloader, the image queue to the image downloader. Each worker calls
 * execute with its queue again and again while running is true. Threads start once after
 * injection, when the thread counts are bound, and stop clears the flag and interrupts every
 * worker.
 */
package com.zennerix.spider.download.service.processes;

import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.DownLoadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 下载队列及其下载线程：普通队列、代理队列由一般下载器处理，图片队列由图片下载器处理
 */
@Component
public class DownloadPool {
    private static final Logger LOG = LoggerFactory.getLogger(DownloadPool.class);

    /**
     * Public and static, so the queues are shared across the JVM and reachable without this bean;
     * the no-argument constructor leaves them effectively unbounded.
     */
    public static LinkedBlockingQueue<DownloadDto> downloadQueue = new LinkedBlockingQueue<>();
    public static LinkedBlockingQueue<DownloadDto> proxyDownloadQueue = new LinkedBlockingQueue<>();
    public static LinkedBlockingQueue<DownloadDto> imageDownloadQueue = new LinkedBlockingQueue<>();

    private final DownLoadService baseDownloader;
    private final DownLoadService imageDownloader;
    private final List<Thread> threads = new ArrayList<>();
    /**
     * Volatile so workers see the flag cleared by stop().
     */
    private volatile boolean running = true;

    /**
     * The defaults give 4 + 2 + 2 = 8 worker threads in total.
     */
    @Value("${download.pool.download-threads:4}")
    private int downloadThreads;
    @Value("${download.pool.proxy-download-threads:2}")
    private int proxyDownloadThreads;
    @Value("${download.pool.image-download-threads:2}")
    private int imageDownloadThreads;

    public DownloadPool(@Qualifier("baseDownloader") DownLoadService baseDownloader,
                        @Qualifier("imageDownloader") DownLoadService imageDownloader) {
        this.baseDownloader = baseDownloader;
        this.imageDownloader = imageDownloader;
    }

    @PostConstruct
    public void start() {
        start("download", downloadQueue, baseDownloader, downloadThreads);
        start("proxy-download", proxyDownloadQueue, baseDownloader, proxyDownloadThreads);
        start("image-download", imageDownloadQueue, imageDownloader, imageDownloadThreads);
    }

    private void start(String name, LinkedBlockingQueue<DownloadDto> queue, DownLoadService downLoadService, int size) {
        // Threads are numbered from 1, for example download-thread-1 to download-thread-4; a size
        // of zero or less starts none.
        for (int i = 1; i <= size; i++) {
            Thread thread = new Thread(() -> {
                while (running) {
                    try {
                        downLoadService.execute(queue);
                    } catch (Exception e) {
                        // Exceptions raised once running is false, such as from the interrupt, are
                        // not logged.
                        if (running) {
                            LOG.error("【下载执行失败】,exception:", e);
                        }
                    }
                }
            }, name + "-thread-" + i);
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
        LOG.info("【下载线程启动】{} threads: {}", name, size);
    }

    @PreDestroy
    public void stop() {
        running = false;
        // Interrupting can wake workers waiting inside execute; the threads are not joined, so
        // stop returns without waiting for them to finish.
        threads.forEach(Thread::interrupt);
    }
}
