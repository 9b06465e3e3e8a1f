/*
 * Holds one retry-count constant, set to 3.
 */
package com.zennerix.spider.constant.task;

public class TaskConstant {
    /**
     * 重试次数
     */
    public static final int RETRY_TIME = 3;

}
