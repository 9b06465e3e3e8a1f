package com.zennerix.spider.deal.timer.job;

/**
 * @Desc: 定时任务接口
 **/
public interface Job {

    /**
     * 任务主体
     */
    void execute();
}
