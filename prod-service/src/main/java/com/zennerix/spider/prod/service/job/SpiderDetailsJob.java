/*
 * Quartz job that takes detail URLs from a task's Redis list and sends each to the download
 * service. Each run pops up to executeRate entries. It splits each entry into a UrlConfig key and
 * a URL and looks up the UrlConfig in the job data map. It dispatches proxied URLs to the
 * throttled queue of JobThreadPool and the rest to its immediate pool. executeDown checks that the
 * task is still executing and merges per-URL JSON overrides with the config. It downloads on a
 * further pool task, then records success in Redis or pushes the URL back to the list tail for
 * retry.
 */
package com.zennerix.spider.prod.service.job;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.LoginAccountDto;
import com.zennerix.spider.prod.integration.download.DownLoadIntegrationService;
import com.zennerix.spider.prod.integration.download.model.DownLoadDto;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.constant.Constant;
import com.zennerix.spider.prod.service.util.ProdServiceUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 详情爬取任务
 */
public class SpiderDetailsJob extends ProdJob {

	private Logger logger = LoggerFactory.getLogger(SpiderDetailsJob.class);

	/**
	 * Fallback batch size when the job data has no usable executeRate.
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
		try {
			String detailKey = TaskKeyConstant.getDetailList(serialNum);
			Integer executeRate = DEFAULT_EXECUTE_RATE;
			try {
				// getInt throws when the key is absent or not an int, so the rate stays at 1; with
				// a rate of 3, up to three URLs are popped per run.
				executeRate = data.getInt(Constant.EXECUTE_RATE);
			} catch (Exception e) {
				logger.error("SpiderRateJob获取执行频率失败，使用默认值 {}, 流水号：{}",
						DEFAULT_EXECUTE_RATE, serialNum, e);
			}
			for (int i = 0; i < executeRate; i++) {
				// Pops from the head while failed downloads are pushed to the tail, so a retry
				// waits behind the URLs already queued.
				String detailsUrl = redisClient.lpop(detailKey);
				if (StringUtils.isEmpty(detailsUrl)) {
					if (logger.isDebugEnabled())
						logger.debug("details job:{}, pop url: null", context.getJobDetail().getKey());
					// An empty pop still uses one slot of the rate; the loop does not stop early
					// on an empty list.
					continue;
				}

				logger.info(MonitorConstant.MONITOR,
						MonitorHelper.ofSuccessLog("PROD_START", serialNum, UrlTypeEnum.URL_DETAIL));

				// 队列元素格式：urlConfig键 + URL_JOINT_CHAR + 请求url
				String[] urls = detailsUrl.split(Constant.URL_JOINT_CHAR);
				if (urls.length == 2) {
					// The first part names a job data map entry holding the UrlConfig for this
					// URL.
					UrlConfig urlConfig = (UrlConfig) data.get(urls[0]);
					detailsUrl = urls[1];
					if (urlConfig == null) {
						logger.warn("urlconfig 不存在！出现非法请求url: {}", detailsUrl);
						// The popped entry is not pushed back, so a URL with an unknown config key
						// leaves the list.
						continue;
					}

					// A final copy is needed for the lambdas because detailsUrl was reassigned
					// above.
					final String requestUrl = detailsUrl;
					Integer proxyFlag = urlConfig.getProxyFlag();
					if (ProxyFlagEnum.PROXY_OPEN.getCode().equals(proxyFlag)) { // 如果出现代理 则延迟执行
						// Proxied URLs go through the paced consumers of JobThreadPool instead of
						// running at once.
						jobThreadPool.executeScheduled(() -> executeDown(urlConfig, context, requestUrl, detailKey));
					} else {
						jobThreadPool.execute(() -> executeDown(urlConfig, context, requestUrl, detailKey));
					}
				} else {
					logger.warn("出现非法请求url: {}", detailsUrl);
				}
			}
		} catch (Exception e) {
			// The exception is logged as a PROD_PROGRESS failure and not rethrown, so Quartz sees
			// the run as finished.
			logger.error(MonitorConstant.MONITOR, "【执行队列下载出错】{} exception:",
					MonitorHelper.ofFailLog("PROD_PROGRESS", serialNum, UrlTypeEnum.URL_DETAIL,
							ErrorEnum.PROD_ERROR, e.getMessage()),
					e);
		}
	}

	private void executeDown(UrlConfig urlConfig, JobExecutionContext context, String detailsUrl, String detailKey) {
		String serialNum = urlConfig.getSerialNum();
		// A missing or empty entry in the executing hash means the task was stopped; the popped
		// URL is then dropped without download or re-push.
		if (StringUtils.isEmpty(redisClient.hGet(TaskKeyConstant.getTaskExecutingHash(), serialNum))) {
			if (logger.isDebugEnabled())
				logger.debug("任务已停止，不执行详情调度操作！serialNum: {}", serialNum);
			return;
		}
		// Per-URL overrides are stored under the URL in the task's url-object hash; the code
		// treats a null jsonObject as having no overrides.
		String jsonStr = redisClient.hGet(TaskKeyConstant.getUrlObjectHash(serialNum), detailsUrl);
		JSONObject jsonObject = JSONObject.parseObject(jsonStr);
		String cookie = urlConfig.getCookie();
		String userAgent = urlConfig.getUserAgent();
		String referer = urlConfig.getReferer();
		String channel = urlConfig.getChannel();
		String originUrl = urlConfig.getUrl();
		String charset = urlConfig.getCharset();
		String pretreatmentParam = urlConfig.getPretreatmentParam();
		// valueOf throws for a name that matches no enum constant, and that exception leaves
		// executeDown.
		PretreatmentEnum pretreatmentType = StringUtils.isBlank(urlConfig.getPretreatmentType()) ? null
				: PretreatmentEnum.valueOf(urlConfig.getPretreatmentType());
		// A JSON field wins only when present and not an empty string; {"processor":"X"} gives
		// "X", while {"processor":""} falls back to the config's processor type.
		String processorType = (null != jsonObject && null != jsonObject.get("processor")
				&& !"".equals(String.valueOf(jsonObject.get("processor")))) ? (jsonObject.get("processor") + "")
						: urlConfig.getProcessorType();
		String persistenceType = (null != jsonObject && null != jsonObject.get("persistence")
				&& !"".equals(String.valueOf(jsonObject.get("persistence")))) ? (jsonObject.get("persistence") + "")
						: urlConfig.getPersistenceType();
		// The URL type defaults to the detail type when the JSON does not set url_type.
		String urlType = (null != jsonObject && null != jsonObject.get("url_type")
				&& !"".equals(String.valueOf(jsonObject.get("url_type")))) ? (jsonObject.get("url_type") + "")
						: UrlTypeEnum.URL_DETAIL.getValue();
		ProxyFlagEnum proxyFlag = ProxyFlagEnum.PROXY_OPEN.getCode().intValue() == urlConfig.getProxyFlag().intValue()
				? ProxyFlagEnum.PROXY_OPEN
				: ProxyFlagEnum.PROXY_CLOSE;
		// Login accounts are resolved here, before the download task is queued, and the list is
		// captured by it.
		List<LoginAccountDto> loginAccountList = getLoginAccountDtoList(context);
		// The download runs on yet another pool task, so executeDown returns as soon as it is
		// queued.
		jobThreadPool.execute(() -> {
			DownLoadDto downLoadDto = ProdServiceUtils.ofDownloadDto(detailsUrl, originUrl, cookie, userAgent, referer,
					channel, serialNum, urlType, processorType, charset, pretreatmentParam, pretreatmentType,
					proxyFlag, persistenceType, null == jsonObject ? "" : jsonObject.getString("json_object"),
					loginAccountList);
			Boolean success = downLoadIntegrationService.httpDownLoad(downLoadDto);
			if (logger.isDebugEnabled())
				logger.debug("execute job: {}, download params:{}", context.getJobDetail().getKey(), downLoadDto);
			if (success) {
				// On success the URL leaves the pending override hash and enters the task's catch
				// set.
				redisClient.hdel(TaskKeyConstant.getUrlObjectHash(serialNum), detailsUrl);
				redisClient.sadd(TaskKeyConstant.getCatchSet(serialNum), detailsUrl);
				logger.info("execute details url success! serialNum: {}, redis key: {}, url: {}",
						serialNum, detailKey, detailsUrl);
			} else {
				logger.error(
						"execute details url: {} error ,serialNum: {}, push to the end of the list, redis key: {}",
						detailsUrl, serialNum, detailKey);
				// On failure the URL is re-encoded with its origin URL and appended to the list
				// tail, so a later run retries it.
				redisClient.rpush(detailKey, ProdServiceUtils.getSaveUrl(originUrl, detailsUrl));
			}
			// PROD_END is logged for both outcomes once the download call returns.
			logger.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("PROD_END", serialNum,
					UrlTypeEnum.URL_DETAIL));
		});
	}
}
