/*
 * Turns a fetched WeChat article page into a map of extracted fields, keyed by each rule's
 * keyword. dealContent can first preprocess the page. It then rewrites embedded video iframes
 * through videoReplace and runs every rule except img_url through AnalyzeUtils and the rule
 * processor, returning null when a required field is blank or any rule throws. Images in the
 * content are then uploaded and their URLs swapped, and channel, region code and the cleaned URL
 * are added from the parameter's JSON. Title and content then pass through the default filters,
 * the account's own filter patterns and a final WeChat formatting step.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.config.ProcessorConfig;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.model.weixin.WeichatVideoModel;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.usability.VideoProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.deal.utils.RegexUtils;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.utils.StringHelps;
import com.zennerix.spider.utils.UrlHelps;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 微信详情页数据采集
 *
 */
@Service("WECHAT_DETAIL")
public class WeChatUrlDetailServiceImpl implements UrlDetailService {
	private static final Logger log = LogManager.getLogger(WeChatUrlDetailServiceImpl.class);
	private final ImageProcessor imageProcessor;
	private final ContentUtil contentUtil;
	private final UrlRulerProcessor urlRulerProcessor;
	private final WeChatAccountService weChatAccountService;
	private final FilterStrategyService filterStrategyService;
	private final ProcessorConfig processorConfig;
	private final RedisClient redisClient;
	private final VideoProcessor videoProcessor;

	public WeChatUrlDetailServiceImpl(ImageProcessor imageProcessor, ContentUtil contentUtil, UrlRulerProcessor urlRulerProcessor, WeChatAccountService weChatAccountService,
			FilterStrategyService filterStrategyService, ProcessorConfig processorConfig, RedisClient redisClient,VideoProcessor videoProcessor) {
		this.imageProcessor = imageProcessor;
		this.contentUtil = contentUtil;
		this.urlRulerProcessor = urlRulerProcessor;
		this.weChatAccountService = weChatAccountService;
		this.filterStrategyService = filterStrategyService;
		this.processorConfig = processorConfig;
		this.redisClient = redisClient;
		this.videoProcessor = videoProcessor;
	}

	@Override
	public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
		// The preprocessing rule is applied once to the whole page and then removed from rulerMap,
		// so the caller's map is changed and the extraction loop never treats it as a field rule;
		// a blank preprocessing result ends the call with null.
		if (rulerMap.containsKey("details_preprocess")) {
			UrlRuler urlRuler = rulerMap.get("details_preprocess");
			pageInfo = contentUtil.wechatDetailPreproccess(pageInfo, urlRuler);
			if (StringUtils.isBlank(pageInfo)) {
				log.error("【预处理微信详情页出错】 --> urlRuler:{},pageInfo:{}", urlRuler, pageInfo);
				return null;
			}
			rulerMap.remove("details_preprocess");
		}
		// Video replacement runs before extraction so the content rule sees the rewritten video
		// tags instead of the original iframes.
		pageInfo =videoReplace(processorParameter,pageInfo);
		Map<String, String> contentMap = Maps.newHashMap();
		Collection<UrlRuler> rulerList = rulerMap.values();
		String content;
		for (UrlRuler urlRuler : rulerList) {
			// img_url is not extracted from the page here; it drives the image upload after the
			// loop.
			if ("img_url".equals(urlRuler.getKeyword())) {
				continue;
			}
			long start = System.currentTimeMillis();
			// Reset for each rule so a rule with a blank ruler goes through conditionValue with an
			// empty string rather than the previous rule's value.
			content = "";
			try {
				if (StringUtils.isNotBlank(urlRuler.getRuler())) {
					content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
					if ("content".equals(urlRuler.getKeyword()) ){
						// When video counting is enabled, each content field that still contains
						// an iframe of class video increments the COUNT field of the WECHAT:VIDEO
						// hash by one.
						if(content.contains("<iframe class=\"video")&&processorConfig.isVideoCount()){
							redisClient.hincrByOne("WECHAT:VIDEO","COUNT");
						}
					}
				}
				content = urlRulerProcessor.conditionValue(content, urlRuler, "");
				// An emptyFlag of 1 marks the field as required: if it ends up blank the whole
				// page is rejected with null, just as any exception from a rule rejects it.
				if (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag() && StringUtils.isBlank(content)) {
					log.warn("the content is null when get content from pageInfo,the keyword is {},the site is {}", urlRuler.getKeyword(), urlRuler.getSite());
					return null;
				}
				contentMap.put(urlRuler.getKeyword(), content);
			} catch (Exception e) {
				log.error("get content from pageInfo error,the keyword is {},the site is {}", urlRuler.getKeyword(), urlRuler.getSite(), e);
				return null;
			}
			log.info("【解析微信内容】 --> site:{},keyword:{},spend time {}ms", urlRuler.getSite(), urlRuler.getKeyword(), System.currentTimeMillis() - start);
		}
		// 处理主图
		UrlRuler imgUrlRuler = rulerMap.get("img_url");
		content = contentMap.get("content");
		// Image handling needs both a non-blank img_url ruler and non-blank extracted content;
		// otherwise content keeps its original image URLs and no img_url entry is added.
		if (null != imgUrlRuler && StringUtils.isNotBlank(imgUrlRuler.getRuler()) && StringUtils.isNotBlank(content)) {
			Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler, processorParameter.getSerialNum(), false);
			// The main image URL is picked before the URLs in content are replaced, and each
			// result is stored only when non-blank.
			String imgUrl = imageProcessor.getAnyImgUrl(content, imageMap, 4, true, false);
			content = imageProcessor.replaceImgUrl(content, imageMap);
			if (StringUtils.isNotBlank(imgUrl)) {
				contentMap.put(imgUrlRuler.getKeyword(), imgUrl);
			}
			if (StringUtils.isNotBlank(content)) {
				contentMap.put("content", content);
			}
		}
		String jsonObject = processorParameter.getJsonObject();
		String cleanUrl = StringHelp.clearUrl(processorParameter.getUrl());
		// Request metadata comes from the parameter's JSON string, not from the page.
		String channel = String.valueOf(StringHelps.getFromJsonObject(jsonObject, "channel"));
		String regionCode = String.valueOf(StringHelps.getFromJsonObject(jsonObject, "region_code"));
		contentMap.put("channel", channel);
		contentMap.put("urlClean", cleanUrl);
		contentMap.put("region", regionCode);

		String title = contentMap.get("title");
		content = contentMap.get("content");

		// 字符过滤，默认策略
		title = filterStrategyService.filter(title, FilterStrategyContent.TITLE);
		content = filterStrategyService.filter(content, FilterStrategyContent.CONTENT);

		// 额外过滤
		if (StringUtils.isNotBlank(content)) {
			// The account is looked up by the id in the parameter JSON. Its contentFilter holds
			// patterns separated by _:_, and each one is removed with replaceAll, so each piece
			// acts as a regular expression; for example, the filter a+_:_b removes runs of a and
			// every b.
			String id = String.valueOf(StringHelps.getFromJsonObject(jsonObject, "id"));
			WeChatAccount weChatAccount = weChatAccountService.selectById(id);
			String filter = weChatAccount.getContentFilter();
			if (StringUtils.isNotBlank(filter)) {
				String[] replace = filter.split("_:_");
				for (String rep : replace) {
					content = content.replaceAll(rep, "");
				}
			}
		}

		// Filtered values are written back only when non-blank, so a filter that empties the title
		// or content leaves the earlier value in the map.
		if (StringUtils.isNotBlank(title)) {
			contentMap.put("title", title);
		}
		if (StringUtils.isNotBlank(content)) {
			contentMap.put("content", content);
		}

		content = contentMap.get("content");
		// Formatting reads the latest stored content from the map and again keeps the stored value
		// when the result is blank.
		content = contentUtil.weChatFormatContent(content);
		if (StringUtils.isNotBlank(content)) {
			contentMap.put("content", content);
		}
		return contentMap;
	}

	/**
	 * 微信视频文件替换
	 */
	private String videoReplace(ProcessorParameter processorParameter, String pageInfo) {
		// The parameter JSON's video object maps a vid to a response text; without that object, or
		// with a blank page, the page is returned unchanged.
		JSONObject processJson = JSONObject.parseObject(processorParameter.getJsonObject());
		JSONObject videoObject = processJson.getJSONObject("video");
		if (StringUtils.isNotBlank(pageInfo)&&null != videoObject) {
			// Each iframe with a data-src is examined: its vid is read from the HTML-unescaped
			// data-src query string, and only vids present in the video object are replaced.
			List<String> matchingList = RegexUtils.getMatchingList(pageInfo, "<iframe.*?data-src=\"(.*?)\".*?</iframe>", "0", true);
			for (String match : matchingList) {
				String videoUrl = RegexUtils.getMatchingStr(match, "<iframe.*?data-src=\"(.*?)\".*?</iframe>", 1);
				String vid = UrlHelps.getUrlParam(StringEscapeUtils.unescapeHtml4(videoUrl),"vid");
				if(StringUtils.isNotBlank(vid)&&videoObject.containsKey(vid)) {
					String url = "";
					try {
						String content = videoObject.getString(vid);
						// The stored text has the zxt( wrapper and every closing parenthesis
						// stripped, and tabs and line breaks turned into spaces, before it is
						// parsed as JSON.
						content = content.replaceAll("zxt\\(", "").replaceAll("\\)", "").replaceAll("[\r\n\t]", " ");
						WeichatVideoModel weichatVideoModel = JSONObject.parseObject(content, WeichatVideoModel.class);
						// Only the first vi entry is used. The td value is truncated to an int, so
						// 59.8 becomes 59, and a video at or above either limit keeps its iframe.
						Long fs = Long.valueOf(weichatVideoModel.getVl().getVi().get(0).getFs());
						Integer td = Double.valueOf(weichatVideoModel.getVl().getVi().get(0).getTd()).intValue();
						if(fs>=videoProcessor.getMaxSize()||td>=videoProcessor.getMaxLength()){
							if(log.isDebugEnabled()){
								log.debug("微信视频时长或视频大小超出限制，不做处理");
							}
							continue;
						}
						// Any failure in parsing, in the limit check or in the upload skips this
						// iframe and leaves it in the page.
						url = videoProcessor.upload(buildUrl(weichatVideoModel), StringUtils.join("VIDEO", ":", "WECHATNEWS"),vid);
					} catch (Exception e) {
						continue;
					}
					// String.replace swaps every identical occurrence of the matched iframe for a
					// video tag pointing at the uploaded URL.
					pageInfo = pageInfo.replace(match, StringUtils.join("<video controls=\"controls\"><source src=\"", url, "\" /></video>"));
				}
			}
		}
		return pageInfo;
	}
	/**
	 * The download URL is the second ui entry's url, then the file name, then the vkey as a query
	 * parameter; with fewer than two ui entries this throws, and videoReplace catches it.
	 */
	private String buildUrl(WeichatVideoModel weichatVideoModel){
		String fn = weichatVideoModel.getVl().getVi().get(0).getFn();
		String vkey = weichatVideoModel.getVl().getVi().get(0).getFvkey();
		String url3 = weichatVideoModel.getVl().getVi().get(0).getUl().getUi().get(1).getUrl();
		return url3+fn+"?vkey="+vkey;
	}
}
