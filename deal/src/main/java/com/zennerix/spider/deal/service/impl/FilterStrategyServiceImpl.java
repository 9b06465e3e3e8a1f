/*
 * Cleans a piece of text using filter strategies stored as JSON arrays in the Redis hash FILTER,
 * with one field for each content type and filter kind. Four kinds run in a fixed order. A
 * contains match or a prefix match rejects the whole text by returning an empty string. After
 * that, listed strings are removed, and then the text is cut at each listed marker.
 */
package com.zennerix.spider.deal.service.impl;

import com.alibaba.fastjson.JSON;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.processor.FilterTypeEnum;
import com.zennerix.spider.deal.model.dao.FilterStrategy;
import com.zennerix.spider.deal.service.FilterStrategyService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FilterStrategyServiceImpl implements FilterStrategyService {

    @Autowired
    private RedisClient redisClient;

    /**
     * 按过滤策略过滤内容
     * @param content
     * @param contentType
     * @return
     */
    @Override
    public String filter(String content,Integer contentType){
        // Null and blank input come back unchanged, and no Redis lookup is made.
        if (StringUtils.isBlank(content)){
            return content;
        }
        //包含过滤
        String filterListJson = redisClient.hGet("FILTER",contentType+":"+FilterTypeEnum.BAOHAN.getCode());
        if (StringUtils.isNotBlank(filterListJson)){
            List<FilterStrategy> filterStrategyList = JSON.parseArray(filterListJson,FilterStrategy.class);
            if (CollectionUtils.isNotEmpty(filterStrategyList)){
                for (FilterStrategy filterStrategy : filterStrategyList){
                    // The first strategy whose text occurs anywhere rejects the content, and the
                    // later filter kinds are skipped.
                    if (content.contains(filterStrategy.getFilterContent())){
                        return "";
                    }
                }
            }
        }
        //开头过滤
        filterListJson = redisClient.hGet("FILTER",contentType+":"+FilterTypeEnum.KAITOU.getCode());
        if (StringUtils.isNotBlank(filterListJson)){
            List<FilterStrategy> filterStrategyList = JSON.parseArray(filterListJson,FilterStrategy.class);
            if (CollectionUtils.isNotEmpty(filterStrategyList)){
                for (FilterStrategy filterStrategy : filterStrategyList){
                    // A prefix match rejects the text in the same way, returning an empty string
                    // rather than null.
                    if (content.startsWith(filterStrategy.getFilterContent())){
                        return "";
                    }
                }
            }
        }

        //指定字符
        filterListJson = redisClient.hGet("FILTER",contentType+":"+FilterTypeEnum.ZHIDING.getCode());
        if (StringUtils.isNotBlank(filterListJson)){
            List<FilterStrategy> filterStrategyList = JSON.parseArray(filterListJson,FilterStrategy.class);
            if (CollectionUtils.isNotEmpty(filterStrategyList)){
                for (FilterStrategy filterStrategy : filterStrategyList){
                    // Every listed string is removed at all of its occurrences, one strategy after
                    // another, so one removal can join text that a later strategy then matches.
                    content = content.replace(filterStrategy.getFilterContent(),"");
                }
            }
        }

        //指定位置 包含之后的所有内容去除
        filterListJson = redisClient.hGet("FILTER",contentType+":"+FilterTypeEnum.ZHIDINGZHIHOU.getCode());
        if (StringUtils.isNotBlank(filterListJson)){
            List<FilterStrategy> filterStrategyList = JSON.parseArray(filterListJson,FilterStrategy.class);
            if (CollectionUtils.isNotEmpty(filterStrategyList)){
                for (FilterStrategy filterStrategy : filterStrategyList){
                    // Each marker cuts the already shortened text at its first occurrence; for
                    // example, "news body END ads" with the marker " END" becomes "news body", and
                    // a marker that is not found leaves the text unchanged.
                    Integer index = content.indexOf(filterStrategy.getFilterContent());
                    if (index != -1){
                        content = content.substring(0,index);
                    }
                }
            }
        }
        return content;
    }
}
