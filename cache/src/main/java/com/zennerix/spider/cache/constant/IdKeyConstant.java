/*
 * Holds string names for primary-key fields and builds the single primary-id key from its PRIMARY
 * and ID parts.
 */
package com.zennerix.spider.cache.constant;

import com.zennerix.spider.cache.KeyBuilder;

public class IdKeyConstant {
    
    /**
     * PRIMARY and ID are the two segments that getPrimaryId joins. The FIELD_ names and FORUM_POST
     * are plain strings that never pass through KeyBuilder in this class.
     */
    public static final String PRIMARY = "PRIMARY";
    public static final String ID = "ID";
    
    /** News 对应的redis主键域名  */
    public static final String FIELD_NEWS = "NEWS";
    
    /** Video 对应的redis主键域名  */
    public static final String FIELD_VIDEO = "VIDEO";
    
    /** WeChat 对应的redis主键域名  */
    public static final String FIELD_WECHAT = "WECHAT";
    
    /** Work 对应的redis主键域名  */
    public static final String FIELD_WORK = "WORK";
    
    /** Company 对应的redis主键域名  */
    public static final String FIELD_COMPANY = "COMPANY";
    
    /** Dataoke 对应的redis主键域名  */
    public static final String FIELD_DATAOKE = "DATAOKE";
    
    /** WechatNews */
    public static final String FIELD_WECHATNEWS = "WECHATNEWS";
    
    /** ForumPost 论坛回复贴子抓取 */
    public static final String FORUM_POST = "FORUM_POST";
    
    /** NewsVideo */
    public static final String FIELD_NEWSVIDEO = "NEWSVIDEO";
    
    /** Comment */
    public static final String FIELD_COMMENT = "COMMENT";
    
    /**
     * Returns "PRIMARY:ID" through KeyBuilder. It takes no argument, so every call yields that
     * same key.
     */
    public static String getPrimaryId() {
        return KeyBuilder.build(PRIMARY, ID);
    }
}
