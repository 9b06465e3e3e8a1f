/*
 * Builds the keys for SimHash-based repeat detection: per-date title and content keys, overall
 * total keys, and one repeat-times key. Every key begins with the prefix REPEAT:SIMHASN. That
 * prefix already contains a colon, so it adds two segments to each key.
 */
package com.zennerix.spider.cache.constant;

import com.zennerix.spider.cache.KeyBuilder;

/**
 * 
 * Description: SimHash redis结构约束 
 * Result<news,likess>
 * set:repeat::{002} NewsTag 
 * set:repeat::total {002}
 * hash:repeat::times {002}
 * Project:spider  
 * 
 */
public class SimHashConstant {
    
    private static final String SIMHASH_REPEAT = "REPEAT:SIMHASN";
    
    public static final String SIMHASH_TITLE = "TITLE";
    
    public static final String SIMHASH_CONTENT = "CONTENT";
    
    private static final String SIMHASH_TOTAL = "TOTAL";
    
    private static final String REPEAT_TIMES = "TIMES";
    
    /**
     * 1296000 is 15 × 86400, which is fifteen days when read as seconds.
     */
    public static final int EXPIRE_SIMHASH = 1296000;
    
    public static String simHashTitleKey(String date) {
        // For date "d" this gives REPEAT:SIMHASN:d:TITLE, and simHashContentKey gives
        // REPEAT:SIMHASN:d:CONTENT.
        return KeyBuilder.build(SIMHASH_REPEAT, date, SIMHASH_TITLE);
    }
    
    public static String simHashContentKey(String date) {
        return KeyBuilder.build(SIMHASH_REPEAT, date, SIMHASH_CONTENT);
    }
    
    public static String simHashTitleTotalKey() {
        return KeyBuilder.build(SIMHASH_REPEAT, SIMHASH_TOTAL, SIMHASH_TITLE);
    }
    
    /**
     * Unlike the single title total key, this key is split by the shortSimHash value, so "x" gives
     * REPEAT:SIMHASN:TOTAL:CONTENT:x.
     */
    public static String simHashContentTotalKey(String shortSimHash) {
        return KeyBuilder.build(SIMHASH_REPEAT, SIMHASH_TOTAL, SIMHASH_CONTENT, shortSimHash);
    }
    
    public static String simHashRepeatTimesKey() {
        return KeyBuilder.build(SIMHASH_REPEAT, REPEAT_TIMES);
    }
    
}
