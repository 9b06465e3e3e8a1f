/*
 * Builds the keys for crawl task bookkeeping. Each package gets a URL queue list, a detail list,
 * and catch sets and hashes for tasks, images, depth, queued URLs and URL objects. One global key
 * covers executing tasks. All per-package keys begin with URL, and the catch keys add CATCH and a
 * kind before the package number.
 */
package com.zennerix.spider.cache.constant;

import com.zennerix.spider.cache.KeyBuilder;

/**
 * 
 * Description: 任务相关key生成器
 *
 * Project:spider  
 * 
 */
public class TaskKeyConstant {
    
    public static final String URL = "URL";
    public static final String QUEUE = "QUEUE";
    public static final String DETAIL = "DETAIL";
    
    public static final String IMAGE = "IMAGE";
    public static final String CATCH = "CATCH";
    
    public static final String TASK = "TASK";
    public static final String DEPTH = "DEPTH";
    public static final String OBJECT = "OBJECT";
    
    /** 正在执行的任务池 **/
    public static final String EXECUTING = "EXECUTING";
    
    public static final int URL_DETAIL_EXPIRE = 172800;         // 2 days
    
    /**
     * 获取urlQueue string list
     * @param packageNum
     * @return
     */
    public static String getQueueList(String packageNum) {
        // For package "p" this yields URL:QUEUE:p, while getDetailList yields URL:DETAIL:p.
        return KeyBuilder.build(URL, QUEUE, packageNum);
    }
    
    /**
     * 获取url list
     * @param packageNum
     * @return
     */
    public static String getDetailList(String packageNum) {
        return KeyBuilder.build(URL, DETAIL, packageNum);
    }
    
    public static String getCatchSet(String packageNum) {
        // The five catch keys differ only in their third segment. TASK, IMAGE, DEPTH, QUEUE and
        // OBJECT must therefore stay distinct, or two kinds would share one key.
        return KeyBuilder.build(URL, CATCH, TASK, packageNum);
    }
    
    public static String getImageCatchSet(String packageNum) {
        return KeyBuilder.build(URL, CATCH, IMAGE, packageNum);
    }
    
    public static String getDepthCatchHash(String packageNum) {
        return KeyBuilder.build(URL, CATCH, DEPTH, packageNum);
    }
    
    public static String getQueueCatchSet(String packageNum) {
        return KeyBuilder.build(URL, CATCH, QUEUE, packageNum);
    }
    
    public static String getUrlObjectHash(String packageNum) {
        return KeyBuilder.build(URL, CATCH, OBJECT, packageNum);
    }
    
    /**
     * Takes no package number, so all packages share the one key TASK:EXECUTING.
     */
    public static String getTaskExecutingHash() {
        return KeyBuilder.build(TASK, EXECUTING);
    }
    
}
