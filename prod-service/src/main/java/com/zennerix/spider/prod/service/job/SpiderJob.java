/*
 * On each trigger, records the task as executing in a Redis hash, with the current time in
 * milliseconds, then appends every UrlConfig's entry URL from the job data to the task's list
 * queue. SpiderQueueJob pops that queue later and skips work once the hash entry is gone.
 */
package com.zennerix.spider.prod.service.job;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.constant.Constant;
import com.zennerix.spider.prod.service.util.ProdServiceUtils;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 任务调度：标记任务执行中，入口url放入列表队列
 */
public class SpiderJob extends ProdJob {

	private Logger logger = LoggerFactory.getLogger(SpiderJob.class);

	@Autowired
	private RedisClient redisClient;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		String serialNum = data.getString(Constant.SERIAL_NUM);
		// This entry is what SpiderQueueJob's executeDown checks; without it, popped URLs are not
		// downloaded.
		redisClient.hSet(TaskKeyConstant.getTaskExecutingHash(), serialNum, String.valueOf(System.currentTimeMillis()));
		String queueKey = TaskKeyConstant.getQueueList(serialNum);
		// Each firing pushes the entry URLs again, in the map's iteration order.
		for (Object value : data.values()) {
			if (value instanceof UrlConfig) {
				String url = ((UrlConfig) value).getUrl();
				// The URL fills both parts of the element, so the first part is the config's own
				// url, which SpiderQueueJob uses as the job-data key.
				redisClient.rpush(queueKey, ProdServiceUtils.getSaveUrl(url, url));
				logger.info("push entry url: {}, serialNum: {}, redis key: {}", url, serialNum, queueKey);
			}
		}
	}
}
