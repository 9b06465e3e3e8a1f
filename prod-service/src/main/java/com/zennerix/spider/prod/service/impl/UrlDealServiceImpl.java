/*
 * Takes batches of URLs for a task serial number and feeds them into Redis work lists, or
 * downloads them as images. The details and queue paths build one JSON metadata object per call
 * from the param and parse urlList as a JSON array of strings. For each URL they skip it if the
 * batch's catch set holds it, unless forced download is set. They then push the combined save URL
 * onto a Redis list and store the metadata in a hash keyed by the raw URL. The queue and image
 * paths first need a UrlConfig row matching the serial number and origin URL. The image path hands
 * each URL to a shared pool of five threads, which download it and record successes in an image
 * set.
 */
package com.zennerix.spider.prod.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.prod.common.constants.Constant;
import com.zennerix.spider.prod.integration.service.DownLoadIntegrationService;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.model.param.TaskUrlParam;
import com.zennerix.spider.prod.param.DownloadParam;
import com.zennerix.spider.prod.service.UrlConfigService;
import com.zennerix.spider.prod.service.UrlDealService;
import com.zennerix.spider.prod.utils.ProdServiceUtils;
import com.zennerix.spider.utils.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * url处理 服务实现类
 * </p>
 *
 */
@Service
public class UrlDealServiceImpl implements UrlDealService {

    private Logger logger = LoggerFactory.getLogger(UrlDealServiceImpl.class);

    @Autowired
    private RedisClient redisClient;
    @Autowired
    private UrlConfigService urlConfigService;
    @Autowired
    private DownLoadIntegrationService downLoadIntegrationService;
    /**
     * Five fixed threads with an unbounded queue, shared by every pushImageList call; extra tasks
     * wait in the queue without limit instead of being rejected.
     */
    private final ExecutorService executorService =
        new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("urlDealServiceImpl"));

    /**
     * 详情列表处理
     *
     * @param taskUrlParam
     * @return
     */
    @Override
    public boolean pushDetailsList(TaskUrlParam taskUrlParam) {
        // Built once and written unchanged for every URL pushed in this call, so all URLs of a
        // batch get the same metadata string.
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotBlank(taskUrlParam.getJsonObject())) {
            jsonObject.put("json_object", taskUrlParam.getJsonObject());
        }
        if (null != taskUrlParam.getPersistenceEnum() && StringUtils.isNotBlank(taskUrlParam.getPersistenceEnum().getName())) {
            jsonObject.put("persistence", taskUrlParam.getPersistenceEnum().getName());
        }
        if (null != taskUrlParam.getProcessorEnum() && StringUtils.isNotBlank(taskUrlParam.getProcessorEnum().name())) {
            jsonObject.put("processor", taskUrlParam.getProcessorEnum().name());
        }
        // Only comment URLs get a url_type entry; other types leave the key absent.
        boolean isCommentUrl =
            null != taskUrlParam.getType() && StringUtils.isNotBlank(taskUrlParam.getType().getValue()) && taskUrlParam.getType().equals(UrlTypeEnum.URL_COMMENT);
        if (isCommentUrl) {
            jsonObject.put("url_type", UrlTypeEnum.URL_COMMENT);
        }
        String serialNum = taskUrlParam.getSerialNum();
        String originUrl = taskUrlParam.getOriginUrl();
        String detailsKey = TaskKeyConstant.getDetailList(serialNum);
        List<String> detailsUrlList = JSONArray.parseArray(taskUrlParam.getUrlList(), String.class);
        for (String url : detailsUrlList) {
            // The catch set is only read here, never added to, so whether a URL is skipped depends
            // on what is already in that set.
            boolean isMember = redisClient.sismember(TaskKeyConstant.getCatchSet(serialNum), url);
            // 同一批次，如果已经在 set中存在，那么不需要重复爬取
            if (!taskUrlParam.getForcedDownload() && isMember) {
                continue;
            }
            // The list gets the combined value from getSaveUrl, while the hash below is keyed by
            // the bare URL; a URL pushed twice overwrites its hash entry with the latest metadata.
            redisClient.rpush(detailsKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            redisClient.hSet(TaskKeyConstant.getUrlObjectHash(serialNum), url, jsonObject.toJSONString());
        }
        return true;
    }

    /**
     * 队列列表处理
     *
     * @param taskUrlParam
     * @return
     */
    @Override
    public boolean pushQueueList(TaskUrlParam taskUrlParam) {
        // Same metadata as pushDetailsList, except that no url_type is ever added on this path.
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotBlank(taskUrlParam.getJsonObject())) {
            jsonObject.put("json_object", taskUrlParam.getJsonObject());
        }
        if (null != taskUrlParam.getPersistenceEnum() && StringUtils.isNotBlank(taskUrlParam.getPersistenceEnum().getName())) {
            jsonObject.put("persistence", taskUrlParam.getPersistenceEnum().getName());
        }
        if (null != taskUrlParam.getProcessorEnum() && StringUtils.isNotBlank(taskUrlParam.getProcessorEnum().name())) {
            jsonObject.put("processor", taskUrlParam.getProcessorEnum().name());
        }
        String serialNum = taskUrlParam.getSerialNum();
        String originUrl = taskUrlParam.getOriginUrl();
        // With no matching config the whole batch is rejected with false and nothing is pushed.
        UrlConfig urlConfig = urlConfigService.selectOne(new EntityWrapper<UrlConfig>().eq("serial_num", serialNum).eq("url", originUrl));
        if (urlConfig == null) {
            logger.warn("【推送列表队列数据异常】列表url urlConfig 不存在,taskUrlDto:{}", taskUrlParam);
            return false;
        }
        // 未配置深度时使用默认深度
        Integer depth = urlConfig.getQueueDepth() == null ? Constant.DEFAULT_DEPTH : urlConfig.getQueueDepth();
        // Queue URLs go to a separate list and catch set from detail URLs, but share the same URL
        // object hash.
        String queueKey = TaskKeyConstant.getQueueList(serialNum);
        List<String> queueUrlList = JSONArray.parseArray(taskUrlParam.getUrlList(), String.class);
        for (String url : queueUrlList) {
            // The counter is keyed by originUrl and re-read on every pass because the loop
            // increments it. It caps how many URLs one origin may push across all calls. Example:
            // depth 3 and a stored count of 2 lets one more URL through and moves the count to 3,
            // so the remaining URLs are skipped.
            String times = redisClient.hGet(TaskKeyConstant.getDepthCatchHash(serialNum), originUrl);
            if (times != null && Integer.valueOf(times) >= depth) {
                continue;
            }
            boolean isMember = redisClient.sismember(TaskKeyConstant.getQueueCatchSet(serialNum), url);
            // 同一批次，如果已经在 set中存在，那么不需要重复爬取
            if (!taskUrlParam.getForcedDownload() && isMember) {
                continue;
            }
            // Incremented only after both skip checks pass, so duplicates that are skipped use up
            // none of the depth.
            redisClient.hincrByOne(TaskKeyConstant.getDepthCatchHash(serialNum), originUrl);
            // Priority URLs go to the head of the list ahead of entries already there; since each
            // is pushed in turn, a batch a, b, c ends up as c, b, a at the head.
            if (BooleanUtils.isTrue(taskUrlParam.getProdFirst())) {
                redisClient.lpush(queueKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            } else {
                redisClient.rpush(queueKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            }
            redisClient.hSet(TaskKeyConstant.getUrlObjectHash(serialNum), url, jsonObject.toJSONString());
        }
        return true;
    }

    /**
     * 图片链接处理 下载图片 异步的链接
     *
     * @param taskUrlParam
     * @return
     */
    @Override
    public boolean pushImageList(TaskUrlParam taskUrlParam) {
        if (null == taskUrlParam) {
            logger.error("image url is null!");
            return false;
        }
        // All three fields are required because they form the config lookup and the Redis key
        // below.
        if (StringUtils.isBlank(taskUrlParam.getUrlList()) || StringUtils.isBlank(taskUrlParam.getSerialNum()) || StringUtils.isBlank(taskUrlParam.getOriginUrl())) {
            logger.error("image url is empty or serialNum is empty or origin url is empty!");
            return false;
        }
        String serialNum = taskUrlParam.getSerialNum();
        String originUrl = taskUrlParam.getOriginUrl();
        UrlConfig urlConfig = urlConfigService.selectOne(new EntityWrapper<UrlConfig>().eq("serial_num", serialNum).eq("url", originUrl));
        if (urlConfig == null) {
            logger.warn("数据异常！图片url urlConfig 不存在,taskUrlDto:{}", taskUrlParam);
            return false;
        }
        final String cookie = urlConfig.getCookie();
        final String userAgent = urlConfig.getUserAgent();
        final String referer = urlConfig.getReferer();
        final String channel = urlConfig.getChannel();
        final String charset = urlConfig.getCharset();
        final String pretreatmentParam = urlConfig.getPretreatmentParam();
        // A stored type that is not an exact PretreatmentEnum name makes valueOf throw before any
        // download starts.
        final PretreatmentEnum pretreatmentType = StringUtils.isBlank(urlConfig.getPretreatmentType()) ? null : PretreatmentEnum.valueOf(urlConfig.getPretreatmentType());
        // The processor is always IMAGE here, whatever processor the param carries.
        final String processorType =ProcessorEnum.IMAGE.name();
        // 存储方式，指定优先级最高
        final String persistenceType = null == taskUrlParam.getPersistenceEnum() ? urlConfig.getPersistenceType() : taskUrlParam.getPersistenceEnum().getName();
        final String object = taskUrlParam.getJsonObject();
        // url去重，比较已下载图片的set集合
        String imageKey = TaskKeyConstant.getImageCatchSet(serialNum);
        List<String> imageUrlList = JSONArray.parseArray(taskUrlParam.getUrlList(), String.class);
        for (String url : imageUrlList) {
            // Each URL becomes its own task, and the final locals above are captured so the worker
            // threads need no shared mutable state from this call.
            executorService.execute(() -> {
                // Blank entries in the list are dropped quietly, and show up only at debug level.
                if (StringUtils.isBlank(url)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("the url is null,origin url is {},serialNum is {} ", originUrl, serialNum);
                    }
                    return;
                }
                // 同一批次，如果已经在 set中存在，那么不需要重复爬取
                boolean isMember = redisClient.sismember(imageKey, url);
                if (isMember && !taskUrlParam.getForcedDownload()) {
                    return;
                }
                // 下载图片
                DownloadParam downLoadParam = ProdServiceUtils.ofDownloadDto(url, originUrl, cookie, userAgent, referer, channel,
                    serialNum, UrlTypeEnum.URL_DETAIL.getValue(), processorType, charset, pretreatmentParam, pretreatmentType, ProxyFlagEnum.PROXY_CLOSE,
                    persistenceType, object, new ArrayList<>());
                // Proxy is switched off, the URL type is fixed to detail, and a fresh empty list
                // goes in as the last argument.
                Boolean success = downLoadIntegrationService.httpDownLoadImage(downLoadParam);
                // Only a successful download adds the URL to the set; a failure is only logged, so
                // a later call for the same URL will try it again.
                if (success) {
                    // 图片下载成功 存到 set集合
                    redisClient.sadd(imageKey, url);
                    logger.info("execute image url success! serialNum: {}, redis key: {}, url: {}", serialNum, imageKey, url);
                } else {
                    logger.error("execute details url: {} error ,serialNum: {}, push to the end of the list, redis key: {}", url, serialNum, imageKey);
                }
                logger.info("【图片调度结束】url:{},存储器:{}", url, downLoadParam.getProcessorParameter().getPersistenceEnum().getName());
            });
        }
        // Returns as soon as every task is queued, before any download finishes, so true does not
        // mean any image was saved.
        return true;
    }
}
