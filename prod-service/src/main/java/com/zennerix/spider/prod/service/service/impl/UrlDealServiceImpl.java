/*
 * Feeds a task's crawl URLs into Redis and downloads its images. Details and queue URLs are
 * appended to per-task Redis lists in a saved form built from the origin URL. A JSON metadata blob
 * is stored per bare URL in the task's URL object hash. Dedup sets stop re-pushes unless a
 * download is forced, and the queue path also caps how many URLs one origin may contribute. Image
 * URLs skip the lists and go to a five-thread pool that downloads each one and records successes
 * in the task's image set.
 */
package com.zennerix.spider.prod.service.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.prod.facade.model.dto.TaskUrlDto;
import com.zennerix.spider.prod.integration.download.DownLoadIntegrationService;
import com.zennerix.spider.prod.integration.download.model.DownLoadDto;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.constant.Constant;
import com.zennerix.spider.prod.service.service.UrlConfigService;
import com.zennerix.spider.prod.service.service.UrlDealService;
import com.zennerix.spider.prod.service.util.ProdServiceUtils;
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
 * 爬虫数据service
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
     * Fixed pool of five named threads on an unbounded queue, so submissions are never rejected
     * and excess downloads wait in memory. Exceptions thrown inside a task never reach the caller.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(5, 5, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory("urlDealServiceImpl"));

    /**
     * Builds one metadata object shared by every URL in the batch: the raw json_object, the
     * persistence and processor names, and url_type for comment URLs only. Each URL is then
     * appended to the details list unless it is already in the task's catch set and the download
     * is not forced.
     */
    @Override
    public boolean pushDetailsList(TaskUrlDto taskUrlDto) {
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotBlank(taskUrlDto.getJsonObject())) {
            jsonObject.put("json_object", taskUrlDto.getJsonObject());
        }
        if (null != taskUrlDto.getPersistenceEnum() && StringUtils.isNotBlank(taskUrlDto.getPersistenceEnum().getName())) {
            jsonObject.put("persistence", taskUrlDto.getPersistenceEnum().getName());
        }
        if (null != taskUrlDto.getProcessorEnum() && StringUtils.isNotBlank(taskUrlDto.getProcessorEnum().getName())) {
            jsonObject.put("processor", taskUrlDto.getProcessorEnum().getName());
        }
        // 评论url单独设置url type
        boolean isCommentUrl = null != taskUrlDto.getType() && StringUtils.isNotBlank(taskUrlDto.getType().getValue()) && taskUrlDto.getType().equals(UrlTypeEnum.URL_COMMENT);
        if (isCommentUrl) {
            jsonObject.put("url_type", UrlTypeEnum.URL_COMMENT);
        }
        String serialNum = taskUrlDto.getSerialNum();
        String originUrl = taskUrlDto.getOriginUrl();
        //List 入队列
        String detailsKey = TaskKeyConstant.getDetailList(serialNum);
        List<String> detailsUrlList = JSONArray.parseArray(taskUrlDto.getUrlList(), String.class);
        for (String url : detailsUrlList) {
            boolean isMember = redisClient.sismember(TaskKeyConstant.getCatchSet(serialNum), url);
            if (!taskUrlDto.getForcedDownload() && isMember) {
                continue;
            }
            // The list gets the combined origin-and-URL form, while the hash is keyed by the bare
            // URL. A URL pushed again, even from another origin, keeps only the latest batch's
            // metadata.
            redisClient.rpush(detailsKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            //放入hashtable
            redisClient.hSet(TaskKeyConstant.getUrlObjectHash(serialNum), url, jsonObject.toJSONString());
        }

        return true;
    }

    /**
     * Works like pushDetailsList but for the page queue. It needs a URL config for the serial
     * number and origin URL, returning false when none exists, and it caps pushes per origin by
     * that config's queue depth.
     */
    @Override
    public boolean pushQueueList(TaskUrlDto taskUrlDto) {
        JSONObject jsonObject = new JSONObject();
        if (StringUtils.isNotBlank(taskUrlDto.getJsonObject())) {
            jsonObject.put("json_object", taskUrlDto.getJsonObject());
        }
        if (null != taskUrlDto.getPersistenceEnum() && StringUtils.isNotBlank(taskUrlDto.getPersistenceEnum().getName())) {
            jsonObject.put("persistence", taskUrlDto.getPersistenceEnum().getName());
        }
        if (null != taskUrlDto.getProcessorEnum() && StringUtils.isNotBlank(taskUrlDto.getProcessorEnum().getName())) {
            jsonObject.put("processor", taskUrlDto.getProcessorEnum().getName());
        }
        String serialNum = taskUrlDto.getSerialNum();
        String originUrl = taskUrlDto.getOriginUrl();
        UrlConfig urlConfig = urlConfigService.selectOne(new EntityWrapper<UrlConfig>()
                .eq("serial_num", serialNum).eq("url", originUrl));
        if (urlConfig == null) {
            logger.warn("【推送列表队列数据异常】列表url urlConfig 不存在,taskUrlDto:{}", taskUrlDto);
            return false;
        }

        //深度
        Integer depth = urlConfig.getQueueDepth() == null ? Constant.DEFAULT_DEPTH : urlConfig.getQueueDepth();

        //List 入队列
        String queueKey = TaskKeyConstant.getQueueList(serialNum);
        List<String> queueUrlList = JSONArray.parseArray(taskUrlDto.getUrlList(), String.class);

        for (String url : queueUrlList) {
            // The counter is per origin URL, grows by one for each URL pushed, even forced ones,
            // and lasts until deleteJob removes the hash. For example, with depth 3 and an empty
            // counter, a batch of five new URLs pushes the first three and skips the last two,
            // including on later calls.
            String times = redisClient.hGet(TaskKeyConstant.getDepthCatchHash(serialNum), originUrl);
            if (times != null && Integer.valueOf(times) >= depth) {
                continue;
            }
            boolean isMember = redisClient.sismember(TaskKeyConstant.getQueueCatchSet(serialNum), url);
            if (!taskUrlDto.getForcedDownload() && isMember) {
                continue;
            }
            //当前原始url深度+1
            redisClient.hincrByOne(TaskKeyConstant.getDepthCatchHash(serialNum), originUrl);
            //put List
            if (BooleanUtils.isTrue(taskUrlDto.getProdFirst())) {
                redisClient.lpush(queueKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            } else {
                redisClient.rpush(queueKey, ProdServiceUtils.getSaveUrl(originUrl, url));
            }
            //放入hashtable
            redisClient.hSet(TaskKeyConstant.getUrlObjectHash(serialNum), url, jsonObject.toJSONString());
        }
        return true;
    }


    /**
     * Reads the config once for headers, charset and pretreatment, submits one pool task per image
     * URL, and returns true before any download finishes. True means submitted, not downloaded.
     * Persistence comes from the DTO when set, otherwise from the config. The processor is always
     * IMAGE and the proxy is closed.
     */
    @Override
    public boolean pushImageList(TaskUrlDto taskUrlDto) {
        if (null == taskUrlDto) {
            logger.error("image url is null!");
            return false;
        }
        if (StringUtils.isBlank(taskUrlDto.getUrlList()) || StringUtils.isBlank(taskUrlDto.getSerialNum()) || StringUtils.isBlank(taskUrlDto.getOriginUrl())) {
            logger.error("image url is empty or serialNum is empty or origin url is empty!");
            return false;
        } else {
            String serialNum = taskUrlDto.getSerialNum();
            String originUrl = taskUrlDto.getOriginUrl();
            UrlConfig urlConfig = urlConfigService.selectOne(new EntityWrapper<UrlConfig>()
                    .eq("serial_num", serialNum).eq("url", originUrl));
            if (urlConfig == null) {
                logger.warn("数据异常！图片url urlConfig 不存在,taskUrlDto:{}", taskUrlDto);
                return false;
            }
            String cookie = urlConfig.getCookie();
            String userAgent = urlConfig.getUserAgent();
            String referer = urlConfig.getReferer();
            String channel = urlConfig.getChannel();
            String charset = urlConfig.getCharset();
            String pretreatmentParam = urlConfig.getPretreatmentParam();
            // A pretreatment type that names no enum constant makes valueOf throw here, on the
            // caller's thread, before any task is submitted.
            PretreatmentEnum pretreatmentType = StringUtils.isBlank(urlConfig.getPretreatmentType()) ? null : PretreatmentEnum.valueOf(urlConfig.getPretreatmentType());
            String processorType = ProcessorEnum.IMAGE.getName();
            String persistenceType = null == taskUrlDto.getPersistenceEnum() ? urlConfig.getPersistenceType() : taskUrlDto.getPersistenceEnum().getName();
            String object = taskUrlDto.getJsonObject();
            String imageKey = TaskKeyConstant.getImageCatchSet(serialNum);
            List<String> imageUrlList = JSONArray.parseArray(taskUrlDto.getUrlList(), String.class);
            for (final String url : imageUrlList) {
                // Each task handles one URL, so a blank URL or a failed download affects only that
                // URL.
                executorService.execute(() -> {
                    if (StringUtils.isBlank(url)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("the url is null,origin url is {},serialNum is {} ", originUrl, serialNum);
                        }
                        return;
                    }
                    boolean isMember = redisClient.sismember(imageKey, url);
                    if (isMember && !taskUrlDto.getForcedDownload()) {
                        return;
                    }
                    DownLoadDto downLoadDto = ProdServiceUtils.ofDownloadDto(url, originUrl, cookie, userAgent, referer, channel, serialNum,
                            UrlTypeEnum.URL_DETAIL.getValue(), processorType, charset, pretreatmentParam, pretreatmentType,
                            ProxyFlagEnum.PROXY_CLOSE, persistenceType, object, new ArrayList<>());
                    Boolean success = downLoadIntegrationService.httpDownLoadImage(downLoadDto);
                    // Only successful downloads enter the image set, so a failed URL is tried
                    // again the next time it is pushed; this method itself only logs the failure
                    // and re-queues nothing.
                    if (success) {
                        redisClient.sadd(imageKey, url);
                        logger.info("execute image url success! serialNum: {}, redis key: {}, url: {}", serialNum, imageKey, url);
                    } else {
                        logger.error("execute details url: {} error ,serialNum: {}, push to the end of the list, redis key: {}", url, serialNum, imageKey);
                    }
                    logger.info("【图片调度结束】url:{},存储器:{}", url, downLoadDto.getProcessorParameter().getPersistenceEnum().getName());
                });
            }
            return true;
        }

    }
}
