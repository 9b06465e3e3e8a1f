/*
 * Holds a shared constant for the short-video channel label.
 */
package com.zennerix.spider.deal.constant;

public class ChannelConstant {

    /**
     * 小视频
     */
    public static final String VIDEO = "小视频";
    
    
}
