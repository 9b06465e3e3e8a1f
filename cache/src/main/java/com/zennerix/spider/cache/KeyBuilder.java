/*
 * Builds cache keys by joining any number of parts with a colon, so build("A", 1) gives "A:1".
 */
package com.zennerix.spider.cache;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Description: 缓存key生成器
 *
 * Project:spider  
 * 
 */
public final class KeyBuilder {
    
    private KeyBuilder() {
        
    }
    
    private static final String SPLIT = ":";
    
    public static String build(Object...array) {
        return StringUtils.join(array, SPLIT);
    }
}
