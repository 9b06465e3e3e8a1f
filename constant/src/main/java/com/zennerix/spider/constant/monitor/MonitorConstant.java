/*
 * Constants for monitoring logs: an SLF4J marker, prefix and suffix strings, and event names for
 * the scheduling, download, processing and save stages. Each stage has start, progress and end
 * events. Processing adds a comment event, and saving adds insert and update events.
 */
package com.zennerix.spider.constant.monitor;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class MonitorConstant {

    /**
     * MarkerFactory returns the same marker for the same name, so log calls tagged with it can be
     * filtered or routed by the logging configuration.
     */
    public static final Marker MONITOR = MarkerFactory.getMarker("monitor");

    /**
     * Padded with spaces on both sides, so text wrapped between prefix and suffix needs no extra
     * separators.
     */
    public static final String MONITOR_PREFIX = " monitor start ";
    public static final String MONITOR_SUFFIX = " monitor end ";

    public static final String PROD_START = "PROD_START";
    public static final String PROD_PROGRESS = "PROD_PROGRESS";
    public static final String PROD_END = "PROD_END";

    public static final String DOWNLOAD_START = "DOWNLOAD_START";
    public static final String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String DOWNLOAD_END = "DOWNLOAD_END";

    public static final String DEAL_START = "DEAL_START";
    public static final String DEAL_COMMENT = "DEAL_COMMENT";
    public static final String DEAL_PROGRESS = "DEAL_PROGRESS";
    public static final String DEAL_END = "DEAL_END";

    public static final String SAVE_START = "SAVE_START";
    public static final String SAVE_PROGRESS = "SAVE_PROGRESS";
    public static final String SAVE_END = "SAVE_END";
    public static final String SAVE_INSERT = "SAVE_INSERT";
    public static final String SAVE_UPDATE = "SAVE_UPDATE";
    /**
     * Unlike the other values, this is an HTML fragment, an img element with id verify_img, rather
     * than an event name.
     */
    public static final String VERIFY_IMG = "<img id=\"verify_img\" />";
}
