/*
 * Builds keys for set-style caches, each starting with SET. It covers two WeChat account keys, a
 * per-package source key, and global nickname and head-image keys.
 */
package com.zennerix.spider.cache.constant;

import com.zennerix.spider.cache.KeyBuilder;

/**
 * 
 * Description: 缓存约束类型
 * 
 */
public class WaistcoatKeyConstant {
    
    
    private static final String SET      = "SET";
    private static final String WECHAT   = "WECHAT";
    private static final String ACCOUNT  = "ACCOUNT";
    private static final String NO_ADS   = "NOADS";
    
    public static final String SOURCE   = "SOURCE";
    public static final String NICKNAME = "NICKNAME";
    public static final String HEADIMG  = "HEADIMG";
    
    public static String getWeChatAccountKey() {
        return KeyBuilder.build(SET, WECHAT, ACCOUNT);
    }
    
    public static String getWeChatNoAdsKey() {
        // Yields SET:WECHAT:NOADS:ACCOUNT, one segment longer than the plain account key
        // SET:WECHAT:ACCOUNT.
        return KeyBuilder.build(SET, WECHAT, NO_ADS, ACCOUNT);
    }
    
    /**
     * Only the source key is scoped by package number. For "p" it gives SET:SOURCE:p.
     */
    public static String getSourceSetKey(String packageNum) {
        return KeyBuilder.build(SET, SOURCE, packageNum);
    }
    
    public static String getNicknameSetKey() {
        return KeyBuilder.build(SET, NICKNAME);
    }
    
    public static String getHeadImgSetKey() {
        return KeyBuilder.build(SET, HEADIMG);
    }
}
