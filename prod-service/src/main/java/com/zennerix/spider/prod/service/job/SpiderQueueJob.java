/*
 * Each trigger pops up to the configured rate of elements from the task's Redis list queue. It
 * resolves each element's UrlConfig from the job data and hands the download to JobThreadPool,
 * using the scheduled path when the config asks for a proxy. The pooled executeDown then builds a
 * URL_LIST download request, calling download-service only while the task is marked executing. On
 * success, the URL moves into the queue catch set and its metadata is dropped. On failure, the
 * element goes back to the queue tail and the metadata is kept for the retry.
 */
package com.zennerix.spider.prod.service.job;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.prod.integration.download.DownLoadIntegrationService;
import com.zennerix.spider.prod.integration.download.model.DownLoadDto;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.constant.Constant;
import com.zennerix.spider.prod.service.util.ProdServiceUtils;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 列表爬取任务
 */
public class SpiderQueueJob extends ProdJob {

	private Logger logger = LoggerFactory.getLogger(SpiderQueueJob.class);

	/**
	 * Used when the job data has no readable EXECUTE_RATE.
	 */
	private final Integer DEFAULT_EXECUTE_RATE = 1;

	@Autowired
	private RedisClient redisClient;

	@Autowired
	private DownLoadIntegrationService downLoadIntegrationService;

	@Autowired
	private JobThreadPool jobThreadPool;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		String serialNum = data.getString(Constant.SERIAL_NUM);
		String queueKey = TaskKeyConstant.getQueueList(serialNum);
		Integer executeRate = DEFAULT_EXECUTE_RATE;
		try {
			// getInt throws when the key is missing or not an int, and the code then falls back to
			// the default.
			executeRate = data.getInt(Constant.EXECUTE_RATE);
		} catch (Exception e) {
			logger.error("SpiderQueueJob获取执行频率失败，使用默认值 {}, 流水号：{}", DEFAULT_EXECUTE_RATE, serialNum, e);
		}
		// An empty pop still uses up an iteration, so a rate of 5 on a queue holding 2 elements
		// starts 2 downloads.
		for (int i = 0; i < executeRate; i++) {
			String queueUrl = redisClient.lpop(queueKey);
			if (StringUtils.isEmpty(queueUrl)) {
				continue;
			}
			// 队列元素格式：urlConfig键 + URL_JOINT_CHAR + 请求url
			String[] urls = queueUrl.split(Constant.URL_JOINT_CHAR);
			// The lookup succeeds only when the element splits into exactly two parts and the job
			// data holds the UrlConfig under the first part.
			UrlConfig urlConfig = urls.length == 2 ? (UrlConfig) data.get(urls[0]) : null;
			if (urlConfig == null) {
				logger.warn("出现非法请求url: {}", queueUrl);
				continue;
			}
			if (ProxyFlagEnum.PROXY_OPEN.getCode().equals(urlConfig.getProxyFlag())) { // 如果出现代理 则延迟执行
				jobThreadPool.executeScheduled(() -> executeDown(urlConfig, context, urls[1], queueKey));
			} else {
				jobThreadPool.execute(() -> executeDown(urlConfig, context, urls[1], queueKey));
			}
		}
	}

	private void executeDown(UrlConfig urlConfig, JobExecutionContext context, String url, String queueKey) {
		String serialNum = urlConfig.getSerialNum();
		// A task stopped after this element was popped has no hash entry, so the element is
		// dropped rather than requeued.
		if (StringUtils.isEmpty(redisClient.hGet(TaskKeyConstant.getTaskExecutingHash(), serialNum))) {
			logger.debug("任务已停止，不执行列表调度操作！serialNum: {}", serialNum);
			return;
		}
		// Per-URL metadata from the url object hash. Its processor and persistence values override
		// the config's; with no entry, the config values and an empty jsonObject are used.
		JSONObject jsonObject = JSONObject.parseObject(redisClient.hGet(TaskKeyConstant.getUrlObjectHash(serialNum), url));
		String processorType = null != jsonObject && StringUtils.isNotBlank(jsonObject.getString("processor"))
				? jsonObject.getString("processor") : urlConfig.getProcessorType();
		String persistenceType = null != jsonObject && StringUtils.isNotBlank(jsonObject.getString("persistence"))
				? jsonObject.getString("persistence") : urlConfig.getPersistenceType();
		// valueOf requires the exact PretreatmentEnum constant name.
		PretreatmentEnum pretreatmentType = StringUtils.isBlank(urlConfig.getPretreatmentType()) ? null
				: PretreatmentEnum.valueOf(urlConfig.getPretreatmentType());
		ProxyFlagEnum proxyFlag = ProxyFlagEnum.PROXY_OPEN.getCode().equals(urlConfig.getProxyFlag())
				? ProxyFlagEnum.PROXY_OPEN : ProxyFlagEnum.PROXY_CLOSE;
		// Arguments are positional and many are Strings, so a swapped pair still compiles; the
		// order must match ofDownloadDto.
		DownLoadDto downLoadDto = ProdServiceUtils.ofDownloadDto(url, urlConfig.getUrl(), urlConfig.getCookie(),
				urlConfig.getUserAgent(), urlConfig.getReferer(), urlConfig.getChannel(), serialNum,
				UrlTypeEnum.URL_LIST.getValue(), processorType, urlConfig.getCharset(), urlConfig.getPretreatmentParam(),
				pretreatmentType, proxyFlag, persistenceType, null == jsonObject ? "" : jsonObject.getString("json_object"),
				getLoginAccountDtoList(context));
		if (downLoadIntegrationService.httpDownLoad(downLoadDto)) {
			// The metadata entry is removed only on success, so a requeued URL keeps its processor
			// and persistence overrides.
			redisClient.hdel(TaskKeyConstant.getUrlObjectHash(serialNum), url);
			redisClient.sadd(TaskKeyConstant.getQueueCatchSet(serialNum), url);
			logger.info("execute queue url success! serialNum: {}, redis key: {}, url: {}", serialNum, queueKey, url);
		} else {
			logger.error("execute queue url: {} error ,serialNum: {}, push to the end of the list, redis key: {}", url, serialNum, queueKey);
			// The element is rebuilt with the config's url as prefix, the same format SpiderJob
			// pushes, so the next pop still finds the config.
			redisClient.rpush(queueKey, ProdServiceUtils.getSaveUrl(urlConfig.getUrl(), url));
		}
	}
}
