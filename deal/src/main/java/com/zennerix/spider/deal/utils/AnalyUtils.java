/*
 * Sends page parsing to either the regex helper or the jsoup helper, based on a UrlRuler's tool
 * code, and treats an empty code as regex. parseHtmlStr returns one string and parseHtmlList
 * returns a list. Both first turn the ruler text into the chosen helper's rule objects, then apply
 * them to the page text. A code that matches neither tool skips parsing entirely.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.constant.processor.AnalyticalToolsEnum;
import com.zennerix.spider.deal.config.JsoupName;
import com.zennerix.spider.deal.config.RegexName;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 按规则（正则或jsoup）解析页面内容
 */
public class AnalyUtils {

	/**
	 * 按规则解析出单个结果，未指定解析工具时默认使用正则
	 * 
	 * @param pageInfo
	 * @param urlRuler
	 * @return
	 */
	public static String parseHtmlStr(String pageInfo, UrlRuler urlRuler) {
		// Stays empty when the tool code is neither REGEX nor JSOUP, so callers get an empty
		// string rather than null.
		String content = "";
		String analyticalTools = urlRuler.getAnalyticalTools();
		if (StringUtils.isEmpty(analyticalTools)) {
			analyticalTools = AnalyticalToolsEnum.REGEX.getCode();
		}
		if (AnalyticalToolsEnum.REGEX.getCode().equals(analyticalTools)) {//正则解析规则
			// The ruler string is parsed again on every call, and nothing is kept between calls.
			List<List<RegexName>> regexNames = RegexUtils.getRegex(urlRuler.getRuler());
			content = RegexUtils.parseHtmlStr(pageInfo, regexNames);
		} else if (AnalyticalToolsEnum.JSOUP.getCode().equals(analyticalTools)) {//jsoup解析规则
			List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
			content = JsoupUtils.select(pageInfo, jsoupList);
		}
		return content;
	}

	/**
	 * 按规则解析出结果列表，未指定解析工具时默认使用正则
	 * 
	 * @param pageInfo
	 * @param urlRuler
	 * @return
	 */
	public static List<String> parseHtmlList(String pageInfo, UrlRuler urlRuler) {
		// Returned still empty for an unknown tool code.
		List<String> contentList = Lists.newArrayList();
		String analyticalTools = urlRuler.getAnalyticalTools();
		if (StringUtils.isEmpty(analyticalTools)) {
			analyticalTools = AnalyticalToolsEnum.REGEX.getCode();
		}
		if (AnalyticalToolsEnum.REGEX.getCode().equals(analyticalTools)) {//正则解析规则
			List<List<RegexName>> regexNames = RegexUtils.getRegex(urlRuler.getRuler());
			contentList = RegexUtils.parseHtmlList(pageInfo, regexNames);
		} else if (AnalyticalToolsEnum.JSOUP.getCode().equals(analyticalTools)) {//jsoup解析规则
			List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
			contentList = JsoupUtils.selectList(pageInfo, jsoupList);
		}
		return contentList;
	}

}
