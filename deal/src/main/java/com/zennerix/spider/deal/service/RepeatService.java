package com.zennerix.spider.deal.service;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Dedup is keyed by url plus title, or by url plus title and content. addSimHash(url, Map, Date)
 * takes the same Map shape that getUnRepeatSimHash returns, and removeSimHash takes its time as a
 * String, not a Date.
 */
public interface RepeatService {

    /**
     * 返回当前列表中不重复的值
     * @param url 地址
     * @param title 标题
     * @return Map<String, String>
     */
    Map<String, String> getUnRepeatSimHash(String url, String title);

    /**
     * 返回当前列表中不重复的值
     * @param url 地址
     * @param title 标题
     * @return Map<String, String>
     */
    Map<String,String> getUnRepeatSimHash(String url,String title,String content);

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
     * @param url 地址
     * @param simHash 编码
     * @param date 时间
     */
    void addSimHash(String url, Map<String, String> simHash, Date date);

    /**
     * 增加去重记录
     * @param url 地址
     * @param title 标题
     * @param date 时间
     */
    void addSimHash(String url,String title, String content, Date date);

    /**
     * 去掉某条记录
     * @param url 地址
     * @param title 标题
     * @param content 正文
     * @return Long反馈记录
     */
    Long removeSimHash(String url,String title,String content,String dateTime);

    /**
     * 获取当前的redis缓存进度
     * @param flag TITLE 或 CONTENT
     * @return 大小
     */
    Long getCacheSize(String flag);
}
