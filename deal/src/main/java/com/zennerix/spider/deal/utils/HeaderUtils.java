/*
 * Builds the HTTP request headers for a download from a DownloadDto and the defaults in
 * RequestDefaultConfig. createHeaderList fills one map in a fixed order, so a later entry replaces
 * an earlier one with exactly the same name; convert then turns the map into BasicHeader objects.
 * headerListToArray adapts the list for APIs that take an array. The map is a HashMap, so the
 * order of the returned headers is unspecified.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.deal.config.RequestDefaultConfig;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class HeaderUtils {

    /**
     *
     * 抽取请求头生成的工具类 代码，便于重复使用
     *  @param downloadDto
     * @param config
     * @return
     */

    public static List<Header> createHeaderList(DownloadDto downloadDto, RequestDefaultConfig config) {
        Map<String, String> headerMap = Maps.newHashMap();
        // Content-Type always comes from config, but an extra header spelled exactly
        // "Content-Type" replaces it, because extras are merged last.
        headerMap.put("Content-Type", config.getContentType());
        /**
         * 自定义请求头
         */
        if (StringUtils.isNotBlank(downloadDto.getReferer())) {
            headerMap.put("Referer", downloadDto.getReferer());
        }
        if (StringUtils.isNotBlank(downloadDto.getCookie())) {
            headerMap.put("Cookie", downloadDto.getCookie());
        }
        // random user agent
        if (StringUtils.isNotBlank(downloadDto.getUserAgent())) {
            headerMap.put("User-Agent", downloadDto.getUserAgent());
        } else {
            // With no DTO user agent, one is picked uniformly from the config list: Math.random()
            // times size, cast to int, gives an index from 0 to size-1, so the list must not be
            // empty.
            headerMap.put("User-Agent", config.getUserAgents().get((int) (Math.random() * config.getUserAgents().size())));
        }
        if (!CollectionUtils.isEmpty(downloadDto.getExtraHeader())) {
            // When extra headers repeat a name, the last value wins; values must not be null,
            // because Collectors.toMap rejects null values.
            headerMap.putAll(downloadDto.getExtraHeader().stream()
                    .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (key1, key2) -> key2)));
        }
        return convert(headerMap);
    }

    /**
     *
     * Map对象转List<Header>
     *  @param headerMap
     * @return
     */

    private static List<Header> convert(Map<String, String> headerMap) {
        List<Header> headers = Lists.newArrayList();
        // One header per map entry, with names and values passed on as they are.
        headerMap.forEach((key, value) -> headers.add(new BasicHeader(key, value)));
        return headers;
    }
    /**
     *
     * List<Header> 转数组
     *  @param headerList
     */

    public static Header[] headerListToArray(List<Header> headerList){
        // The array is sized in advance, so toArray fills this same instance, which is then
        // returned.
        Header[] headers = new Header[headerList.size()];
        headerList.toArray(headers);
        return headers;
    }
}
