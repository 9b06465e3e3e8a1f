/*
 * Row of url_config: one entry URL of a crawl task, linked to the task by serialNum. It holds the
 * headers, proxy flag, charset and processor settings that SpiderQueueJob copies into every
 * download request built from it. Its url also becomes the prefix of each queue element, which is
 * how a popped element finds its config again.
 */
package com.zennerix.spider.prod.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;

/**
 * Several string fields are parsed later by exact enum name. processorType, persistenceType and
 * pretreatmentType must be blank or a constant name, or valueOf throws. proxyFlag counts as a
 * proxy request only when it equals the code of ProxyFlagEnum.PROXY_OPEN, so null means no proxy.
 */
@Data
@TableName("url_config")
public class UrlConfig implements Serializable
{
	private static final long serialVersionUID = 1127129558989540942L;
	
	/**
	 * id
	 */
	@TableId(value="id", type= IdType.AUTO)
	private Long id;
	/**
	 * 任务流水号
	 */
	private String serialNum;
	
	/**
	 * 目标url
	 */
	private String url;
	
	/**
	 * 是否使用代理0-否 1-是，默认值0
	 */
	private Integer proxyFlag;
	
	/**
	 * 站点类型:1全国内容,2地方内容,3地方测试新闻,4优惠券
	 * 21地方招聘,22地方新闻
	 * 221地方公众号,222地方网站,223地方app
	 */
	private String siteType;
	
	/**
	 * 网页cookie
	 */
	private String cookie;
	
	/**
	 * 网页UserAgent
	 */
	private String userAgent;
	
	/**
	 * url频道分类描述
	 */
	private String channelDesc;
	
	/**
	 * 处理器类型 HTML KUAIYINSHI WECHAT
	 */
	private String processorType;
	
	/**
	 * 存储类型(NEWS-新闻,WECHAT-公众号,VIDEO-小视频,RECRUIT-招聘)
	 */
	private String persistenceType;
	
	/**
	 * 地区
	 */
	private String region;
	
	/**
	 * 地区说明
	 */
	private String regionDesc;
	
	/**
	 * 过滤规则site
	 */
	private String rulerSite;
	
	/**
	 * Referer
	 */
	private String referer;
	
	/**
	 * 频道
	 */
	private String channel;
	
	/**
	 * 状态(0-不可用 1-可用)
	 */
	private java.lang.Integer status;
	
	/**
	 * 列表爬取深度
	 */
	private java.lang.Integer queueDepth;
	
	/**
	 * 创建时间
	 */
	private java.util.Date createTime;
	
	/**
	 * 创建人
	 */
	private String createUser;
	
	/**
	 * 修改时间
	 */
	private java.util.Date modifyTime;
	
	/**
	 * 修改人
	 */
	private String modifyUser;
	
	/**
	 * 下载预处理类型:URL,COOKIE,LOGIN,DOUYIN
	 */
	private java.lang.String pretreatmentType;
	
	/**
	 * 下载预处理参数：
	 * 参数名1@处理方式1&参数名2@处理方式2
	 * (处理方式枚举值：RANDOMSTRING32,TIMESTAMP,DATEFORMAT19)
	 */
	private java.lang.String pretreatmentParam;

    /**
     * 编码:UTF-8
     */
    private String charset;
}
