/*
 * Names threads prefix-thread-n, with n counting from 1 per factory. The no-argument constructor
 * takes prefix pool-k from a counter shared by all instances. Threads keep Thread's defaults,
 * inheriting daemon status and priority from the creating thread.
 */
package com.zennerix.spider.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带名称前缀的线程工厂
 */
public class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public NamedThreadFactory() {
        this("pool-" + POOL_NUMBER.getAndIncrement());
    }

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-thread-" + threadNumber.getAndIncrement());
    }
}
