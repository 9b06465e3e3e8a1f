/*
 * Detects near-duplicate pages against hashes held in Redis, and keeps those hashes up to date.
 * Titles are matched exactly, by the String hash code of their preprocessed text, against one
 * total set. Content is matched by a 64-character simhash stored under each of its four
 * 16-character segments; a page counts as a duplicate when any stored hash sharing a segment lies
 * within Hamming distance 3. The map that getUnRepeatSimHash returns, with keys "TITLE" and
 * "CONTENT", is the shape that addSimHash writes into per-day sets and the lookup sets. The reload
 * methods rebuild the lookup sets from the per-day sets of the last fifteen days.
 */
package com.zennerix.spider.deal.service.impl;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.SimHashConstant;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.utils.SimHashHelper;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepeatServiceImpl implements RepeatService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RepeatServiceImpl.class);

    @Autowired
    private RedisClient redisClient;
    /**
     * The getters on this helper are called without arguments right after simHash(content), so
     * they read values the helper keeps from its most recent simHash call.
     */
    @Autowired
    SimHashHelper simHashHelper;

    @Override
    public Map<String, String> getUnRepeatSimHash(String url, String title, String content) {
        // The title check runs first; a null result means the title already exists, and the
        // content is then neither hashed nor counted again.
        Map<String, String> simHashMap = getUnRepeatSimHash(url, title);
        if (null == simHashMap) {
            LOGGER.info("[simHash repeat service]{} 的title 已经存在,不进行处理",url);
            return null;
        }
        if (StringUtils.isBlank(content)) {
            LOGGER.info("[simHash repeat service]{} 的content 为空,不进行处理", url);
            return null;
        }
        // The list holds the segments used as bucket keys, and getIntSimHash() returns the full
        // hash of the same content, so it must be read after this call.
        List<String> strSimHashes = simHashHelper.simHash(content);
        BigInteger intSimHash = simHashHelper.getIntSimHash();

        // With no segments, the content is not checked and no "CONTENT" entry is added, so only
        // the title hash, if any, is returned.
        if (null != strSimHashes && strSimHashes.size() != 0) {
            for (String shortSimHash : strSimHashes) {
                // This is an exact-match shortcut before the bucket is fetched; a hit is also
                // counted in the per-day repeat tally, whose field is the current day formatted as
                // yyyyMMdd.
                if (redisClient.sismember(SimHashConstant.simHashContentTotalKey(shortSimHash), String.valueOf(intSimHash))) {
                    LOGGER.info("[simHash repeat service]{} 的 content 已经存在", url);
                    redisClient.hincrByOne(SimHashConstant.simHashRepeatTimesKey(), DateUtils.format("yyyyMMdd"));
                    return null;
                }
                // The bucket holds the integer form of every stored hash that has this segment, so
                // only those hashes are compared, not the whole store.
                Set<String> cacheHashSet = redisClient.smembers(SimHashConstant.simHashContentTotalKey(shortSimHash));

                if (null != cacheHashSet && cacheHashSet.size() != 0) {
                    for (String cacheHash : cacheHashSet) {
                        BigInteger cache = new BigInteger(cacheHash);
                        int distance = simHashHelper.hammingDistance(intSimHash, cache);
                        // Distances 0 to 3 count as duplicates; for example, hashes that differ in
                        // 3 bits are rejected, while hashes that differ in 4 are kept.
                        if (distance < 4) {
                            LOGGER.info("[simHash repeat service]{} 的 content 和{}重复.", url, cache);
                            redisClient.hincrByOne(SimHashConstant.simHashRepeatTimesKey(), DateUtils.format("yyyyMMdd"));
                            return null;
                        }
                    }
                }
            }
            // This is reached only when no bucket held a close hash; the string form is stored
            // because addSimHash splits it into segments.
            simHashMap.put("CONTENT", simHashHelper.getStrSimHash());
        } else {
            LOGGER.info("[simHash repeat service]{} 的content simHash值为{},不进行重复判断", url, intSimHash);
        }
        return simHashMap;

    }

    @Override
    public Map<String, String> getUnRepeatSimHash(String url, String title) {
        // Returns an empty map for a blank title, and null only when the title is already known.
        Map<String, String> simHashMap = Maps.newHashMap();
        title = simHashHelper.preProcess(title);
        if (StringUtils.isNotBlank(title)) {
            // String.hashCode gives an exact-match key, so titles that differ after preprocessing
            // by one character do not match.
            int titleHash = title.hashCode();
            if (redisClient.sismember(SimHashConstant.simHashTitleTotalKey(), String.valueOf(titleHash))) {
                LOGGER.info("[simHash repeat service]{} 的 title 已经存在", url);
                redisClient.hincrByOne(SimHashConstant.simHashRepeatTimesKey(), DateUtils.format("yyyyMMdd"));
                return null;
            }
            simHashMap.put("TITLE", String.valueOf(titleHash));
        }
        return simHashMap;
    }

    /**
     * 加载title的simHash
     */
    @Override
    public Set<String> reloadTitle() {
        // Index 0 is today, and indexes 1 to 14 are the previous days, giving 15 day keys in all.
        String[] subKeys = new String[15];
        Date current = new Date();
        subKeys[0] = SimHashConstant.simHashTitleKey(DateUtils.formatDate(current));
        for (int i = 1; i <= 14; i++) {
            String keyPart = DateUtils.formatDate(DateUtils.addField(current, Calendar.DAY_OF_YEAR, -i));
            subKeys[i] = SimHashConstant.simHashTitleKey(keyPart);
        }
        Set<String> cacheSetTitle = new CopyOnWriteArraySet<String>();
        try {
            cacheSetTitle.addAll(redisClient.sunion(subKeys));
            String[] simHashes = new String[cacheSetTitle.size()];
            // The total set is deleted before it is refilled, so titles older than 15 days drop
            // out; until sadd finishes, title lookups find nothing. If sunion throws, the set
            // returned stays empty.
            redisClient.del(SimHashConstant.simHashTitleTotalKey());
            redisClient.sadd(SimHashConstant.simHashTitleTotalKey(),
                    cacheSetTitle.toArray(simHashes));
        } catch (Exception e) {
            LOGGER.error("[simHash repeat service]每日 title simHash 加载出错", e);
        }
        return cacheSetTitle;
    }

    @Override
    public Set<String> reloadContent() {
        String[] subKeys = new String[15];
        Date current = new Date();
        subKeys[0] = SimHashConstant.simHashContentKey(DateUtils.formatDate(current));
        for (int i = 1; i <= 14; i++) {
            String keyPart = DateUtils.formatDate(DateUtils.addField(current, Calendar.DAY_OF_YEAR, -i));
            subKeys[i] = SimHashConstant.simHashContentKey(keyPart);
        }
        Set<String> cacheHash = Sets.newHashSet();
        try {
            Set<String> cacheSetContent = new CopyOnWriteArraySet<String>();
            cacheSetContent.addAll(redisClient.sunion(subKeys));
            // An empty union returns before anything is deleted, so the existing segment buckets
            // stay in place.
            if(null == cacheSetContent || cacheSetContent.size() == 0){
                LOGGER.error("[simHash repeat service]每日 content simHash 加载出错");
                return cacheHash;
            }
            // Buckets are keyed by segment, so dimDel is given the bucket key built with an empty
            // segment.
            Long d = redisClient.dimDel(SimHashConstant.simHashContentTotalKey(""));
            LOGGER.error("[simHash repeat service]删除历史 content simHash 共计 {} 个", d);
            for (String cache : cacheSetContent) {
                // Entries that are not 64 characters long are skipped and are also left out of the
                // returned set.
                if (null != cache && cache.length() == 64) {
                    // index the hash under each of its four 16-character segments
                    BigInteger intSimHash = simHashHelper.getIntSimHash(cache);
                    redisClient.sadd(SimHashConstant.simHashContentTotalKey(cache.substring(0, 16)), String.valueOf(intSimHash));
                    redisClient.sadd(SimHashConstant.simHashContentTotalKey(cache.substring(16, 32)), String.valueOf(intSimHash));
                    redisClient.sadd(SimHashConstant.simHashContentTotalKey(cache.substring(32, 48)), String.valueOf(intSimHash));
                    redisClient.sadd(SimHashConstant.simHashContentTotalKey(cache.substring(48, 64)), String.valueOf(intSimHash));
                    cacheHash.add(String.valueOf(intSimHash));
                }
            }
        } catch (Exception e) {
            LOGGER.error("[simHash repeat service]content simHash 加载出错", e);
        }
        return cacheHash;
    }

    @Override
    public void addSimHash(String url, Map<String, String> simHashMap, Date dateTime) {
        // A null map, such as a duplicate result from getUnRepeatSimHash, writes nothing.
        if(null == simHashMap || simHashMap.isEmpty()){
            return;
        }

        if (null == dateTime) {
            dateTime = new Date();
        }
        String titleSimHash = simHashMap.get("TITLE");
        String dateStr = DateUtils.formatDate(dateTime);
        if (StringUtils.isNotBlank(titleSimHash)) {
            String dayKey = SimHashConstant.simHashTitleKey(dateStr);
            String totalKey = SimHashConstant.simHashTitleTotalKey();
            try {
                // 15 * 24 * 3600 is fifteen days in seconds (1,296,000), matching the 15 day keys
                // that the reload methods read.
                redisClient.sadd(dayKey, totalKey, titleSimHash, null, 15 * 24 * 3600);
            } catch (Exception e) {
                LOGGER.error("[simHash repeat service]新增title Hash出错", e);
            }

        }
        String contentSimHash = simHashMap.get("CONTENT");
        // Only full 64-character hashes are stored, because the four substring calls below need
        // that length.
        if (StringUtils.isNotBlank(contentSimHash) && contentSimHash.length() == 64) {
            String dayKey = SimHashConstant.simHashContentKey(dateStr);

            try {
                // The day set keeps the string form for reloadContent, while the segment buckets
                // get the integer form used by the distance check. Title and content are written
                // in separate try blocks, so a failure in one does not stop the other.
                redisClient.sadd(dayKey, null, 15 * 24 * 3600, contentSimHash);
                BigInteger intSimHash = simHashHelper.getIntSimHash(contentSimHash);
                redisClient.sadd(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(0, 16)), String.valueOf(intSimHash));
                redisClient.sadd(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(16, 32)), String.valueOf(intSimHash));
                redisClient.sadd(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(32, 48)), String.valueOf(intSimHash));
                redisClient.sadd(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(48, 64)), String.valueOf(intSimHash));
            } catch (Exception e) {
                LOGGER.error("[simHash repeat service]新增content simHash出错", e);
            }

        }
    }

    @Override
    public void addSimHash(String url, String title, String content, Date dateTime) {
        // Builds the same map as getUnRepeatSimHash, but without any duplicate check, so the
        // entries are stored unconditionally.
        Map<String, String> simHashMap = Maps.newHashMap();
        title = simHashHelper.preProcess(title);
        if ((StringUtils.isNotBlank(title))) {
            int titleHash = title.hashCode();
            simHashMap.put("TITLE", String.valueOf(titleHash));
        }
        if ((StringUtils.isNotBlank(content))) {
            // The returned segment list is not needed here; only the string hash that the helper
            // keeps from this call is read.
            simHashHelper.simHash(content);
            if (StringUtils.isNotBlank(simHashHelper.getStrSimHash())) {
                simHashMap.put("CONTENT", simHashHelper.getStrSimHash());

            } else {
                LOGGER.error("[simHash repeat service]simHash 新增 content的simHash为空,url:{}", url);
            }
        }

        // The delegate drops a content hash that is not 64 characters long.
        addSimHash(url, simHashMap, dateTime);

    }

    @Override
    public Long removeSimHash(String url, String title, String content, String dateTime) {
        Long result = 0L;
        // dateTime must be the same formatted day string that addSimHash built, otherwise the day
        // key will not match.
        if (StringUtils.isBlank(dateTime)) {
            LOGGER.warn("the DateTime is null,url:{}", url);
            return result;
        }
        title = simHashHelper.preProcess(title);
        if (StringUtils.isNotBlank(title)) {
            String key = SimHashConstant.simHashTitleKey(dateTime);
            int target = title.hashCode();
            try {
                result = redisClient.srem(key, String.valueOf(target));
                // Each srem overwrites result, so the method returns only the count from the last
                // removal that ran, or 0 if title and content are both blank.
                result = redisClient.srem(SimHashConstant.simHashTitleTotalKey(), String.valueOf(target));
            } catch (Exception e) {
                LOGGER.error("remove title simHash is error,the key:{}", key, e);
            }


        }

        if (StringUtils.isNotBlank(content)) {
            String key = SimHashConstant.simHashContentKey(dateTime);
            // The hash is recomputed from the content, so removal only finds entries when the
            // content and preprocessing give the same hash as when it was added.
            simHashHelper.simHash(content);
            String contentSimHash = simHashHelper.getStrSimHash();
            BigInteger intSimHash = simHashHelper.getIntSimHash();
            try {
                // An exception at any step is only logged, and the remaining segment removals are
                // skipped.
                result = redisClient.srem(key, contentSimHash);
                result = redisClient.srem(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(0, 16)), String.valueOf(intSimHash));
                result = redisClient.srem(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(16, 32)), String.valueOf(intSimHash));
                result = redisClient.srem(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(32, 48)), String.valueOf(intSimHash));
                result = redisClient.srem(SimHashConstant.simHashContentTotalKey(contentSimHash.substring(48, 64)), String.valueOf(intSimHash));
            } catch (Exception e) {
                LOGGER.error("remove content simHash is error,the key:{}", key, e);
            }


        }
        return result;
    }

    @Override
    public Long getCacheSize(String flag) {
        // Any flag other than "TITLE" or "CONTENT", including null, returns 0; "CONTENT" counts
        // through dimCount on the bucket key with an empty segment.
        Long size = 0L;
        if ("TITLE".equals(flag)) {
            size = redisClient.scard(SimHashConstant.simHashTitleTotalKey());
        } else if ("CONTENT".equals(flag)) {
            size = redisClient.dimCount(SimHashConstant.simHashContentTotalKey(""));
        }
        return size;
    }
}
