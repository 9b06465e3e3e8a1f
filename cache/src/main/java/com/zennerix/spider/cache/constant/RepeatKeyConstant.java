/*
 * Builds de-duplication keys of the form REPEAT:tag:date, with a preset for the NEWSVIDEO tag and
 * its expiry value.
 */
package com.zennerix.spider.cache.constant;

import com.zennerix.spider.cache.KeyBuilder;

/**
 * 
 * Description: 去重key生成器
 *
 * Project:spider  
 * 
 */
public class RepeatKeyConstant {

    private static final String REPEAT = "REPEAT";
    
    private static final String NEWSVIDEO = "NEWSVIDEO";
    
    /**
     * 864000 is 10 × 86400, which is ten days when read as seconds.
     */
    public static final int EXPIRE_NEWSVIDEO = 864000;
    
    public static String getNewsVideoRepeatKey(String date) {
        return getRepeatKey(RepeatKeyConstant.NEWSVIDEO, date);
    }
    
    public static String getRepeatKey(String tag, String date) {
        return KeyBuilder.build(REPEAT, tag, date);
    }
}
