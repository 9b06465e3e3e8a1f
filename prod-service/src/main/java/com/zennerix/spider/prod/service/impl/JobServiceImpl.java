/*
 * Manages three Quartz jobs per crawl task, keyed by serial number: a list job, a queue job and a
 * details job, all in one group taken from the task's name. addCronJob reads the cron expressions
 * and rates from the task row and builds each job with the task's usable URL configs and login
 * accounts. It then schedules each job with a trigger that shares the job's name and group. Pause
 * and resume act on those three triggers. deleteJob removes the jobs and the task's Redis keys,
 * and restartAllJob rebuilds each running task by deleting it and then adding it again.
 */
package com.zennerix.spider.prod.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.task.TaskStatusEnum;
import com.zennerix.spider.prod.common.constants.ConfigStatusEnum;
import com.zennerix.spider.prod.common.constants.Constant;
import com.zennerix.spider.prod.job.SpiderDetailsJob;
import com.zennerix.spider.prod.job.SpiderJob;
import com.zennerix.spider.prod.job.SpiderQueueJob;
import com.zennerix.spider.prod.model.dao.LoginAccount;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.model.dao.UrlTask;
import com.zennerix.spider.prod.service.JobService;
import com.zennerix.spider.prod.service.LoginAccountService;
import com.zennerix.spider.prod.service.UrlConfigService;
import com.zennerix.spider.prod.service.UrlTaskService;
import com.zennerix.spider.prod.utils.ProdServiceUtils;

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

    @Autowired
    private LoginAccountService loginAccountService;

    @Override
    public boolean addCronJob(String serialNum) {
        // Default overload that schedules the standard list, queue and details job classes.
        return addCronJob(serialNum, SpiderJob.class, SpiderQueueJob.class, SpiderDetailsJob.class);
    }

    @Override
    public boolean addCronJob(String serialNum, Class<? extends Job> jobClass, Class<? extends Job> jobQueueClass, Class<? extends Job> jobDetailsClass) {

        try {
            // 获取任务分组
            String jobGroup = getGroupBySerialNum(serialNum);
            // 添加任务列表任务
            String jobName = ProdServiceUtils.getJobName(serialNum);
            // Only the list job is checked for existence. If it already exists, nothing is
            // scheduled and false is returned without any rollback.
            JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            if (jobDetail != null) {
                logger.warn("job: {} 已存在！", jobName);
                return false;
            }
            // 获取任务配置
            UrlTask urlTask = urlTaskService.selectOne(new EntityWrapper<UrlTask>().eq("serial_num", serialNum));
            jobDetail = initJobDetail(jobClass, jobName, jobGroup, serialNum);
            // The trigger gets the same name and group as its job; pauseJob and resumeJob rely on
            // this to build the trigger key from the job name.
            CronTrigger cronTrigger = initCronTrigger(jobName, jobGroup, urlTask.getSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", jobName);

            // 添加处理详情页队列任务
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            jobDetail = initJobDetail(jobQueueClass, queueJobName, jobGroup, serialNum);
            // The queue job also gets the task's queue rate under EXECUTE_RATE, in addition to the
            // entries that initJobDetail put in.
            jobDetail.getJobDataMap().put(Constant.EXECUTE_RATE, urlTask.getQueueRate());
            cronTrigger = initCronTrigger(queueJobName, jobGroup, urlTask.getQueueSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", queueJobName);

            // 添加处理详情页任务
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            jobDetail = initJobDetail(jobDetailsClass, detailsJobName, jobGroup, serialNum);
            jobDetail.getJobDataMap().put(Constant.EXECUTE_RATE, urlTask.getDetailsRate());
            cronTrigger = initCronTrigger(detailsJobName, jobGroup, urlTask.getDetailsSchule());
            scheduler.scheduleJob(jobDetail, cronTrigger);
            logger.info("add cron job: {} success！", detailsJobName);

            return true;
        } catch (Exception e) {
            // Any failure rolls back by deleting all three jobs and the task's Redis keys.
            // Examples are an invalid cron expression or an existing queue or details job. A job
            // scheduled earlier in this call does not stay behind.
            deleteJob(serialNum);
            logger.error("add cron job: {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    @Override
    public boolean pauseJob(String serialNum) {
        try {
            // The group is recomputed from the task's current name. The jobs can only be found
            // again if it matches the group used when they were added.
            String jobGroup = getGroupBySerialNum(serialNum);
            // 暂停 task job
            String jobName = ProdServiceUtils.getJobName(serialNum);
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            // 暂停 queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(queueJobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            // 暂停 details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(detailsJobName, jobGroup);
            scheduler.pauseTrigger(triggerKey);
            logger.info("pause job: {}, {}, {} success！", jobName, queueJobName, detailsJobName);
            return true;
        } catch (SchedulerException e) {
            logger.error("pause job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    @Override
    public boolean resumeJob(String serialNum) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            // 恢复 task job
            String jobName = ProdServiceUtils.getJobName(serialNum);
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            // 恢复 queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(queueJobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            // 恢复 details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            triggerKey = TriggerKey.triggerKey(detailsJobName, jobGroup);
            scheduler.resumeTrigger(triggerKey);
            logger.info("resume job: {}, {}, {} success", jobName, queueJobName, detailsJobName);
            return true;
        } catch (SchedulerException e) {
            logger.error("resume job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    @Override
    public boolean deleteJob(String serialNum) {
        try {
            String jobGroup = getGroupBySerialNum(serialNum);
            // 删除 task job
            String jobName = ProdServiceUtils.getJobName(serialNum);
            JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
            // Deleting a job in Quartz also removes its triggers, so no separate unschedule call
            // is needed.
            scheduler.deleteJob(jobKey);
            // 删除 queue job
            String queueJobName = ProdServiceUtils.getQueueJobName(serialNum);
            jobKey = JobKey.jobKey(queueJobName, jobGroup);
            scheduler.deleteJob(jobKey);
            // 删除 details job
            String detailsJobName = ProdServiceUtils.getDetailsJobName(serialNum);
            jobKey = JobKey.jobKey(detailsJobName, jobGroup);
            scheduler.deleteJob(jobKey);
            logger.info("dimDel job: {}, {}, {} success", jobName, queueJobName, detailsJobName);
            // Redis cleanup runs only if all three scheduler deletes succeed, since a
            // SchedulerException jumps to the catch. It removes six per-task keys and the task's
            // field in the shared executing-task hash.
            redisClient.del(TaskKeyConstant.getCatchSet(serialNum));
            redisClient.del(TaskKeyConstant.getQueueList(serialNum));
            redisClient.del(TaskKeyConstant.getDetailList(serialNum));
            redisClient.del(TaskKeyConstant.getDepthCatchHash(serialNum));
            redisClient.del(TaskKeyConstant.getQueueCatchSet(serialNum));
            redisClient.del(TaskKeyConstant.getUrlObjectHash(serialNum));
            redisClient.hdel(TaskKeyConstant.getTaskExecutingHash(), serialNum);
            return true;
        } catch (SchedulerException e) {
            logger.error("dimDel job {} error", ProdServiceUtils.getJobName(serialNum), e);
            return false;
        }
    }

    @Override
    public boolean restartAllJob() {
        // The counters are only used for the summary log; they do not affect the return value.
        int successCount = 0;
        int failCount = 0;
        // 获取执行中的任务
        List<UrlTask> urlTaskList =
                urlTaskService.selectList(new EntityWrapper<UrlTask>().eq("execute_status", TaskStatusEnum.RUNNING.getCode()));
        for (UrlTask urlTask : urlTaskList) {
            String serialNum = urlTask.getSerialNum();
            try {
                // 删除job
                boolean success = deleteJob(serialNum);
                if (success) {
                    // 添加job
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
                // deleteJob catches only SchedulerException, so other exceptions from it land
                // here. One failed task does not stop the rest of the loop.
                logger.error("restart task error, serialNum: {}", serialNum, e);
                failCount++;
            }
        }
        logger.info("restart all task finish, success: {}, fail: {}", successCount, failCount);
        // Always returns true; per-task results appear only in the logs and counts.
        return true;
    }

    /**
     * 功能描述: 初始化任务
     *
     * @param [jobClass, jobName, jobGroup, serialNum]
     * @return org.quartz.JobDetail
     */
    private JobDetail initJobDetail(Class<? extends Job> jobClass, String jobName, String jobGroup, String serialNum) {
        // No storeDurably is set here; the job is stored together with its trigger through
        // scheduleJob.
        JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroup).build();
        // 获取url配置
        List<UrlConfig> urlConfigList = urlConfigService
                .selectList(new EntityWrapper<UrlConfig>().eq("serial_num", serialNum).eq("status", ConfigStatusEnum.USABLE.getCode()));
        JobDataMap jobDataMap = jobDetail.getJobDataMap();
        // The data map holds the serial number, each usable URL config keyed by its URL string,
        // and the full login-account list. For example, usable configs with URLs A and B add the
        // entries A and B beside SERIAL_NUM. Two configs with the same URL leave only the last
        // one.
        jobDataMap.put(Constant.SERIAL_NUM, serialNum);
        if (CollectionUtils.isNotEmpty(urlConfigList)) {
            urlConfigList.forEach(urlConfig -> jobDataMap.put(urlConfig.getUrl(), urlConfig));
        }
        // 获取登录账户信息
        List<LoginAccount> loginAccounts = loginAccountService.selectList(new EntityWrapper<LoginAccount>().eq("serial_num", serialNum));
        jobDataMap.put(Constant.LOGIN_ACCOUNT_LIST, loginAccounts);
        return jobDetail;
    }

    /**
     * 功能描述: 初始化触发器
     *
     * @param [jobName, jobGroup, schule]
     * @return org.quartz.CronTrigger
     */
    private CronTrigger initCronTrigger(String jobName, String jobGroup, String schule) {
        // cronSchedule throws a runtime exception for an expression it cannot parse. addCronJob
        // catches that and rolls back.
        CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(schule);
        return TriggerBuilder.newTrigger().withIdentity(jobName, jobGroup).withSchedule(scheduleBuilder).build();
    }

    /**
     * 功能描述: 根据任务id获取任务执行分组
     *
     * @param [serialNum]
     * @return java.lang.String
     */
    private String getGroupBySerialNum(String serialNum) {
        // Only the name column is selected. A missing row or an empty name falls back to the group
        // for DEFAULT_URL_GROUP. An unknown serial number therefore still maps to that default
        // group.
        UrlTask urlTask = urlTaskService.selectOne(new EntityWrapper<UrlTask>().setSqlSelect("name").eq("serial_num", serialNum));
        if (urlTask != null && StringUtils.isNotEmpty(urlTask.getName())) {
            return ProdServiceUtils.getJobGroupName(urlTask.getName());
        }
        return ProdServiceUtils.getJobGroupName(Constant.DEFAULT_URL_GROUP);
    }
}
