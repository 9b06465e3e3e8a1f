/*
 * Manages the Quartz jobs of each crawl task, identified by its serial number. Every task gets
 * three cron jobs in one group derived from the task's name: an entry-page job, a page-queue job
 * and a details job. addCronJob reads the task row for the three cron expressions, puts the task's
 * usable URL configs and login accounts into each job's data map, and schedules the jobs. Pause,
 * resume and delete act on the same three names in turn. Each successful operation writes the
 * matching execution status back to the task row, and delete also clears the task's Redis keys.
 */
package com.zennerix.spider.prod.service.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.task.TaskStatusEnum;
import com.zennerix.spider.prod.model.dao.LoginAccount;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.model.dao.UrlTask;
import com.zennerix.spider.prod.service.constant.ConfigStatusEnum;
import com.zennerix.spider.prod.service.constant.Constant;
import com.zennerix.spider.prod.service.job.SpiderDetailsJob;
import com.zennerix.spider.prod.service.job.SpiderJob;
import com.zennerix.spider.prod.service.job.SpiderQueueJob;
import com.zennerix.spider.prod.service.service.JobService;
import com.zennerix.spider.prod.service.service.LoginAccountService;
import com.zennerix.spider.prod.service.service.UrlConfigService;
import com.zennerix.spider.prod.service.service.UrlTaskService;
import com.zennerix.spider.prod.service.util.ProdServiceUtils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * job 详情
 * <p>
 * 每个spider一个Job分组，分组内为spider入口page抓取队列、spider业务数据详情队列、及调度器三个JOB
 */
@Service
public class JobServiceImpl implements JobService {
    private Logger logger = LoggerFactory.getLogger(JobServiceImpl.class);
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private UrlTaskService urlTaskService;
    @Autowired
    private UrlConfigService urlConfigService;
    @Autowired
    private RedisClient redisClient;
    /**
     * Supplies the login accounts that initJobDetail copies into every job's data map.
     */
    @Autowired
    private LoginAccountService loginAccountService;

    /**
     * Schedules the task with the default classes: SpiderJob for entry pages, SpiderQueueJob for
     * the page queue and SpiderDetailsJob for details.
     */
    @Override
    public boolean addCronJob(String serialNum) {
        return addCronJob(serialNum, SpiderJob.class, SpiderQueueJob.class, SpiderDetailsJob.class);
    }

    /**
     * Schedules the page, queue and details jobs in that order, and marks the task running only
     * after all three are scheduled. Any exception, such as a missing task row or an invalid cron
     * expression, goes to the catch, which removes whatever was scheduled through deleteJob.
     */
    @Override
    public boolean addCronJob(String serialNum, Class<? extends Job> jobClass, Class<? extends Job> jobQueueClass, Class<? extends Job> jobDetailsClass) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            String jobName = ProdServiceUtils.getJobName(serialNum);
            JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            // Only the page job's existence is checked; when it exists the method returns false
            // and schedules nothing.
            if (jobDetail != null) {
                logger.warn("job: {} 已存在！", jobName);
                return false;
            }
            // The task row supplies the three cron expressions and the queue and details rates. A
            // missing row makes the getter calls below throw, which the catch turns into a
            // rollback.
            UrlTask urlTask = urlTaskService.selectOne(new EntityWrapper<UrlTask>().eq("serial_num", serialNum));
            //add page job
            jobDetail = initJobDetail(jobClass, jobName, jobGroup, serialNum);
            CronTrigger cronTrigger = initCronTrigger(jobName, jobGroup, urlTask.getSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", jobName);
            //add page queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            jobDetail = initJobDetail(jobQueueClass, queueJobName, jobGroup, serialNum);
            // The queue and details jobs also carry their execution rate under EXECUTE_RATE, while
            // the page job gets none.
            jobDetail.getJobDataMap().put(Constant.EXECUTE_RATE, urlTask.getQueueRate());
            cronTrigger = initCronTrigger(queueJobName, jobGroup, urlTask.getQueueSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", queueJobName);
            //add details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            jobDetail = initJobDetail(jobDetailsClass, detailsJobName, jobGroup, serialNum);
            jobDetail.getJobDataMap().put(Constant.EXECUTE_RATE, urlTask.getDetailsRate());
            cronTrigger = initCronTrigger(detailsJobName, jobGroup, urlTask.getDetailsSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", detailsJobName);
            // Because the status is written only after all three scheduleJob calls succeed, a
            // failure part-way never leaves the row marked running.
            updateExecuteStatus(serialNum, TaskStatusEnum.RUNNING);
            return true;
        } catch (Exception e) {
            // Quartz deleteJob returns false for keys never created, so the three deletions run
            // whatever the point of failure. This also drops the task's Redis state and sets the
            // status to stop.
            deleteJob(serialNum);
            logger.error("add cron job: {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    /**
     * A SchedulerException on any trigger skips the remaining triggers and the status update, so
     * the row keeps its previous status.
     */
    @Override
    public boolean pauseJob(String serialNum) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            String jobName = ProdServiceUtils.getJobName(serialNum);
            //pause page job
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            //pause page queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(queueJobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            //pause details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(detailsJobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            logger.info("pause job: {}, {}, {} success！", jobName, queueJobName, detailsJobName);
            updateExecuteStatus(serialNum, TaskStatusEnum.PAUSE);
            return true;
        } catch (SchedulerException e) {
            logger.error("pause job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    /**
     * Resumes the page, queue and details triggers in that order, and sets the status to running
     * only if all three calls return without a SchedulerException.
     */
    @Override
    public boolean resumeJob(String serialNum) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            String jobName = ProdServiceUtils.getJobName(serialNum);
            //statrt page job
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            //statrt page queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(queueJobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            //statrt details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(detailsJobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            logger.info("resume job: {}, {}, {} success", jobName, queueJobName, detailsJobName);
            updateExecuteStatus(serialNum, TaskStatusEnum.RUNNING);
            return true;
        } catch (SchedulerException e) {
            logger.error("resume job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    /**
     * Removes the three jobs, which in Quartz also unschedules their triggers. Then it clears the
     * task's Redis keys: the details dedup set, the queue and details lists, the per-origin depth
     * counters, the queue dedup set and the per-URL metadata hash. The status becomes stop last.
     */
    @Override
    public boolean deleteJob(String serialNum) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            String jobName = ProdServiceUtils.getJobName(serialNum);
            //delete page job
            JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
            scheduler.deleteJob(jobKey);
            //delete page queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            jobKey = JobKey.jobKey(queueJobName, jobGroup);
            scheduler.deleteJob(jobKey);
            //delete details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            jobKey = JobKey.jobKey(detailsJobName, jobGroup);
            scheduler.deleteJob(jobKey);
            logger.info("dimDel job: {}, {}, {} success", jobName, queueJobName, detailsJobName);
            //redis 清理
            redisClient.del(TaskKeyConstant.getCatchSet(serialNum));
            redisClient.del(TaskKeyConstant.getQueueList(serialNum));
            redisClient.del(TaskKeyConstant.getDetailList(serialNum));
            redisClient.del(TaskKeyConstant.getDepthCatchHash(serialNum));
            redisClient.del(TaskKeyConstant.getQueueCatchSet(serialNum));
            redisClient.del(TaskKeyConstant.getUrlObjectHash(serialNum));
            // The executing hash holds every task, so only this task's field is removed rather
            // than the whole key.
            redisClient.hdel(TaskKeyConstant.getTaskExecutingHash(),serialNum);
            updateExecuteStatus(serialNum, TaskStatusEnum.STOP);
            return true;
        } catch (SchedulerException e) {
            logger.error("dimDel job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    /**
     * Rebuilds each task whose stored status is RUNNING by deleting and re-adding its jobs, which
     * reloads cron expressions, configs and accounts from the database. Deletion also empties the
     * task's Redis queues and counters. If the add fails, the row stays at stop and later restarts
     * skip it. Failures are only logged and counted, and the method returns true regardless.
     */
    @Override
    public boolean restartAllJob() {
        int successCount = 0;
        int failCount = 0;
        List<UrlTask> urlTaskList = urlTaskService.selectList(new EntityWrapper<UrlTask>().eq("execute_status", TaskStatusEnum.RUNNING.getCode()));
        for (UrlTask urlTask : urlTaskList) {
            String serialNum = urlTask.getSerialNum();
            try {
                boolean success = deleteJob(serialNum);
                if (success) {
                    success = addCronJob(serialNum);
                    if (success) {
                        logger.info("restart task success, serialNum: {}", serialNum);
                        successCount++;
                    }
                }
                if (!success) {
                    logger.warn("restart task fail, serialNum: {}", serialNum);
                    failCount++;
                }
            } catch (Exception e) {
                logger.error("restart task error, serialNum: {}", serialNum, e);
                failCount++;
            }
        }
        logger.info("restart all task finish, success: {}, fail: {}", successCount, failCount);
        return true;
    }

    /**
     * Besides SERIAL_NUM and LOGIN_ACCOUNT_LIST, the data map gets one entry per usable URL
     * config, keyed by that config's URL. Two configs with the same URL leave only the last one
     * listed. The data is read when the job is built, so later database edits reach a job only
     * when it is re-added.
     */
    private JobDetail initJobDetail(Class<? extends Job> jobClass, String jobName, String jobGroup, String serialNum) {
        JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroup).build();
        List<UrlConfig> urlConfigList = urlConfigService.selectList(new EntityWrapper<UrlConfig>().eq("serial_num", serialNum).eq("status", ConfigStatusEnum.USABLE.getCode()));
        JobDataMap jobDataMap = jobDetail.getJobDataMap();
        jobDataMap.put(Constant.SERIAL_NUM, serialNum);
        if (CollectionUtils.isNotEmpty(urlConfigList)) {
            urlConfigList.forEach(urlConfig -> jobDataMap.put(urlConfig.getUrl(), urlConfig));
        }

        //datamap放入loginAccountList
        List<LoginAccount> loginAccountList = loginAccountService.selectList(new EntityWrapper<LoginAccount>().eq("serial_num", serialNum));
        jobDataMap.put(Constant.LOGIN_ACCOUNT_LIST,loginAccountList);

        return jobDetail;
    }

    /**
     * The trigger takes the job's own name and group. An unparsable cron expression makes
     * cronSchedule throw, and addCronJob rolls that back.
     */
    private CronTrigger initCronTrigger(String jobName, String jobGroup, String schule) {
        CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(schule);
        return TriggerBuilder.newTrigger().withIdentity(jobName, jobGroup).withSchedule(scheduleBuilder).build();
    }

    /**
     * Sets execute_status to the enum's code on every row with this serial number, through a SET
     * fragment built by string concatenation.
     */
    private void updateExecuteStatus(String serialNum, TaskStatusEnum status) {
        urlTaskService.updateForSet("execute_status = " + status.getCode(), new EntityWrapper<UrlTask>().eq("serial_num", serialNum));
    }

    /**
     * Selects only the name column and falls back to the default group when the row is missing or
     * the name is empty. The name is re-read on each call, so pause, resume and delete find the
     * jobs only while the name matches the one used when they were added.
     */
    private String getGroupBySerialNum(String serialNum) {
        UrlTask urlTask = urlTaskService.selectOne(new EntityWrapper<UrlTask>().setSqlSelect("name").eq("serial_num", serialNum));
        if (urlTask != null && StringUtils.isNotEmpty(urlTask.getName())) {
            return ProdServiceUtils.getJobGroupName(urlTask.getName());
        }
        return ProdServiceUtils.getJobGroupName(Constant.DEFAULT_URL_GROUP);
    }
}
