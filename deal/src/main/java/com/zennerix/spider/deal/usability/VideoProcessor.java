/*
 * Downloads a video by URL and stores it in OSS. The resulting OSS URL is cached in a Redis hash
 * under redisKey with videoId as the field, so repeated calls return the cached URL without
 * downloading again. maxSize is bound from properties under video.upload and caps the download
 * size.
 */
package com.zennerix.spider.deal.usability;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
@ConfigurationProperties(prefix = "video.upload")
public class VideoProcessor {
    private static final Logger log = LogManager.getLogger(VideoProcessor.class);
    private final RedisClient redisClient;
    private final AliYunOssService yunOssService;
    /**
     * Byte limit for downloads. Null or a value of zero or less means no limit.
     */
    private Long maxSize;
    private Integer maxLength;

    public VideoProcessor(RedisClient redisClient, @Qualifier("aliYunOssServiceImpl") AliYunOssService yunOssService) {
        this.redisClient = redisClient;
        this.yunOssService = yunOssService;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 视频是否存在
     * @param redisKey
     * @param videoId
     * @return
     */
    private String  exists(String redisKey,String videoId) {
        if(StringUtils.isBlank(redisKey) || StringUtils.isBlank(videoId)){
            return null;
        }
        String ossUrl =redisClient.hGet(redisKey,videoId);
        return StringUtils.isBlank(ossUrl)?null:ossUrl;
    }


    /**
     * 上传视频到oss
     * @param url
     * @param redisKey
     * @param videoId
     * @return
     */
    public String upload(String url,String redisKey,String videoId) {
        // videoId is not checked here: a blank id makes exists return null, so the video is
        // downloaded anyway.
        if (StringUtils.isBlank(url) || StringUtils.isBlank(redisKey)) {
            return null;
        }
        String ossUrl=exists(redisKey,videoId);
        if(StringUtils.isNotBlank(ossUrl)){
            return ossUrl;
        }
        HttpHeaders headers = new HttpHeaders();//建立header对象
        RestTemplate restTemplate = new RestTemplate();//建立RestTemplate对象
        // readBody returns null only when the size limit is exceeded, which is why a null result
        // is logged as oversize.
        byte[] result = restTemplate.execute(url, HttpMethod.GET,
                request -> request.getHeaders().putAll(new HttpEntity<>(headers).getHeaders()),
                this::readBody);
        if (null == result) {
            log.warn("视频大小超过限制:[{}]", url);
            return null;
        }
        // The object path is built from the fixed prefix, the current date, the videoId and
        // ".mp4".
        ossUrl = yunOssService.upload(result, "/wechat/video/" +  DateUtils.getCurrentDate() + videoId + ".mp4");
        if(StringUtils.isBlank(ossUrl)){
            return null;
        }
        if(log.isDebugEnabled()) {
            log.debug("视频oss地址:[{}]",ossUrl);
        }
        // The cache is written only after a successful upload, so failures are retried on the next
        // call.
        redisClient.hSet(redisKey,videoId,ossUrl);
        return ossUrl;
    }

    private byte[] readBody(ClientHttpResponse response) throws IOException {
        long limit = (null == maxSize || maxSize <= 0) ? -1L : maxSize;
        // This rejects the video early using Content-Length. getContentLength returns -1 when the
        // header is absent, which never exceeds the limit, so the streaming check below is still
        // needed.
        if (limit > 0 && response.getHeaders().getContentLength() > limit) {
            return null;
        }
        InputStream in = response.getBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            // With a limit of 10,000,000, reading stops as soon as the running total passes it, so
            // an oversize body is never fully buffered.
            if (limit > 0 && total > limit) {
                return null;
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
