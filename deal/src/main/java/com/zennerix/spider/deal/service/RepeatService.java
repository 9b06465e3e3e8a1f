package com.zennerix.spider.deal.service;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface RepeatService {

    /**
     * 返回当前列表中不重复的值
     * @param versions 版本
     * @param simHash 编码
     * @return Map<String, String>
     */
    Map<String, String> getUnRepeatSimHash(String versions, String simHash);

    /**
     * 返回当前列表中不重复的值
     * @param versions 版本
     * @param simHash 编码
     * @return Map<String, String>
     */
    Map<String,String> getUnRepeatSimHash(String versions,String keys,String simHash);

    /**
     * 重新加载标题内容
     */
    Set<String> reloadTitle();

    /**
     * 重新加载正文内容
     */
    Set<String> reloadContent();

    /**
     * 增加去重记录
     * @param versions 版本
     * @param simHash 编码
     * @param date 时间
     */
    void addSimHash(String versions, Map<String, String> simHash, Date date);

    /**
     * 增加去重记录
     * @param versions 版本
     * @param simHash 编码
     * @param date 时间
     */
    void addSimHash(String versions,String keys, String simHash, Date date);

    /**
     * 去掉某条记录
     * @param versions 版本
     * @param key 标记
     * @param simHash 编码
     * @return Long反馈记录
     */
    Long removeSimHash(String versions,String key,String simHash,String content);

    /**
     * 获取当前的redis缓存进度
     * @param versions 版本
     * @return 大小
     */
    Long getCacheSize(String versions);
}
