package com.zennerix.spider.prod.service.service;

import org.quartz.Job;

/**
 * Each method acts on all three jobs of one serial number: the entry job, the list-queue job and
 * the details job. Results are reported as booleans.
 */
public interface JobService {

    /**
     * 功能描述: 添加定时任务
     *
     * @param [serialNum]
     * @return boolean
     */
    boolean addCronJob(String serialNum);

    /**
     * 功能描述: 添加定时任务
     *
     * @param [serialNum, jobClass, jobQueueClass, jobDetailsClass]
     * @return boolean
     */
    boolean addCronJob(String serialNum, Class<? extends Job> jobClass, Class<? extends Job> jobQueueClass, Class<? extends Job> jobDetailsClass);

    /**
     * 功能描述: 暂停任务
     *
     * @param [serialNum]
     * @return boolean
     */
    boolean pauseJob(String serialNum);

    /**
     * 功能描述: 恢复任务
     *
     * @param [serialNum]
     * @return boolean
     */
    boolean resumeJob(String serialNum);

    /**
     * 功能描述: 删除任务
     *
     * @param [serialNum]
     * @return boolean
     */
    boolean deleteJob(String serialNum);

    /**
     * 功能描述: 重新加载任务到定时器
     *
     * @return boolean
     */
    boolean restartAllJob();

}
