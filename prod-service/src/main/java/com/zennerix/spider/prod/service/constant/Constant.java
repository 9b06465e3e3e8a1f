/*
 * Holds the shared string keys, default values and separator token used across the spider service.
 * EXECUTE_RATE, SERIAL_NUM, URL_JOINT_CHAR and LOGIN_ACCOUNT_LIST are the names under which the
 * jobs read values from a Quartz job data map.
 */
package com.zennerix.spider.prod.service.constant;

public class Constant {

	public static String REQUEST_URL = "requestUrl";

	public static String REQUEST_COOKIE = "requestCookie";

	public static String REQUEST_USER_AGENT = "requestUserAgent";

	public static String SERIAL_NUM = "serialNum";

	public static String COOKIE = "cookie";

	public static String USER_AGENT = "userAgent";

	public static String QUEUE_DEPTH = "queueDepth";

	public static int DEFAULT_DEPTH = 10;

	public static String JOB_DETAILS_HEAD = "SPIDER_DETAILS_JOB";

	public static String JOB_QUEUE_HEAD = "SPIDER_QUEUE_JOB";

	public static String JOB_HEAD = "SPIDER_JOB";

	public static String JOB_GROUP_HEAD = "SPIDER_JOB_GROUP";

	public static String EXECUTE_RATE = "executeRate";

	public static String DEFAULT_URL_GROUP = "default_url_group";
	
	//url配置进job里时拼装string的字符
	public static String URL_JOINT_CHAR = "_URL_JOINT_CHAR_";
	
	/**
	 * Job data map key whose value ProdJob casts to a list of LoginAccount and converts into
	 * download DTOs.
	 */
	public static String LOGIN_ACCOUNT_LIST = "LOGIN_ACCOUNT_LIST";
}
