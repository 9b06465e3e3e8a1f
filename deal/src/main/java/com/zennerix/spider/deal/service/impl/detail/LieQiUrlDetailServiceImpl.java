/*
 * Turns a possibly multi-page article into one field map, one page per call. The first page is
 * checked, skipped if it is already stored (unless its renewal status is 2), and parsed with every
 * rule except the image rule. That map is stored as "temp_data" inside the ProcessorParameter
 * JSON, which is the only state carried between page calls. Each later page appends its parsed
 * content to that stored content. Before the last page, the next page URL is pushed back to the
 * task queue and null is returned. On the last page, images are uploaded, title and content are
 * filtered and formatted, and the finished map is returned.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.utils.StringHelps;
import com.zennerix.spider.utils.UrlHelps;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("LIEQI_DETAIL")
public class LieQiUrlDetailServiceImpl implements UrlDetailService {

	private static final Logger LOG = LoggerFactory.getLogger(LieQiUrlDetailServiceImpl.class);

	@Autowired
	private ContentUtil contentUtil;
	@Autowired
	private TaskIntegration taskIntegration;
	@Autowired
	private UrlRulerProcessor urlRulerProcessor;
	@Resource(name = "NEWS_PERSISTENCE")
	private PersistenceService newPersistence;
	@Autowired
	private FilterStrategyService filterStrategyService;
	@Autowired
	RedisClient redisClient;
	@Autowired
	private ImageProcessor imageProcessor;
	

	/**
	 * Returns the finished field map only when the current page equals the page count, and null in
	 * every other case. The caller's rulerMap is modified, because the three paging rules are
	 * removed from it.
	 */
	@Override
	public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
			Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {


		//解析总页数、当前页、下一页
		//没有分页信息的文章只有一页
		int pageCount = NumberUtils.toInt(AnalyzeUtils.parseHtmlStr(pageInfo,
				rulerMap.get("page_count")), 1);
		// A page with no paging rule match parses as 1 for both count and number, so a single-page
		// article goes through the first-page block and the last-page block in the same call.
		int page = NumberUtils.toInt(AnalyzeUtils.parseHtmlStr(pageInfo,
				rulerMap.get("page_number")), 1);
		// With no next-page rule match this is page + 1; for example, page 2 gives 3.
		int nextPage = NumberUtils.toInt(AnalyzeUtils.parseHtmlStr(pageInfo,
				rulerMap.get("next_page_number")), page + 1);

		//分页规则不参与后续内容解析
		rulerMap.remove("page_count");
		rulerMap.remove("page_number");
		rulerMap.remove("next_page_number");

		//第一页
		if (page == 1){
			//页面信息的有效性检测
			String msg = AnalyzeUtils.filterPageInfo(processorParameter.getProcessorEnum(),
					processorParameter.getUrl(), pageInfo);

			// A non-blank message means the page failed the validity check. The article is
			// abandoned without saving temp_data or pushing a next page.
			if (StringUtils.isNotBlank(msg)) {
				LOG.warn(MonitorConstant.MONITOR,
						MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter,
								ErrorEnum.DEAL_PAGE_INFO_ERROR, msg));
				return null;
			}
			RenewalModel renewalModel = newPersistence.isRenewal(processorParameter
					.getUrl());
			// A URL that already exists is dropped unless its renewal status is 2.
			if (renewalModel.getExist()
					&& renewalModel.getStatus().intValue() != 2) {
				return null;
			}
			Collection<UrlRuler> rulerList = rulerMap.values();
			//新闻实体类临时容器 用于后续页面的拼接
			Map<String, String> contentMap = Maps.newHashMap();
			// The image rule is skipped here and used only on the last page, where images are
			// taken from the joined content.
			for (UrlRuler urlRuler : rulerList) {
				//跳过图片规则
				if ("img_url".equals(urlRuler.getKeyword())) {
					continue;
				}
				//解析正则
				String content = getContent(processorParameter.getUrl(), pageInfo, urlRuler);
				// getContent already returns null for a required rule with no value. Any one
				// required field missing aborts the whole article.
				if (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()
						&& StringUtils.isBlank(content)) {
					return null;
				}
				if (StringUtils.isBlank(content)) {
					LOG.warn("【正则解析内容】为空-->keyword:{},ruler:{},url:{}",
							urlRuler.getKeyword(), urlRuler.getRuler(),
							processorParameter.getUrl());
					continue;
				}
				contentMap.put(urlRuler.getKeyword(), content);
			}
			// These fields are written after the rule loop, so they override any rule that uses
			// the same keyword.
			contentMap.put("channel", urlConfig.getChannel());

			String cleanUrl = StringHelp.clearUrl(processorParameter.getUrl());
			contentMap.put("urlClean", cleanUrl);
			contentMap.put("region", urlConfig.getRegion());
			//从redis取出来源集合随机显示，取不到则显示默认来源
			Set<String> sourceSet = redisClient.smembers(WaistcoatKeyConstant.getSourceSetKey(processorParameter.getSerialNum()));
			// An example of the random pick: with 3 sources and Math.random() at 0.7, the index is
			// (int) 2.1, which is 2. The index is always below the set size.
			if(null != sourceSet && sourceSet.size() !=0 ){
				Object[] source = sourceSet.toArray();
				contentMap.put("source", source[(int) (source.length * Math.random())].toString());
			}else {
				contentMap.put("source", "看天下趣闻");
			}


			//将新闻实体的临时容器，放入到ProcessorParameter的JsonObject中 存储临时容器=temp_data
			processorParameter.setJsonObject(StringHelps.updateJsonObject(
					processorParameter.getJsonObject(), "temp_data", contentMap));
		}

		//拼接第N页的news实体和page1的实体的
		String tempData = JSONObject.toJSONString(StringHelps.getFromJsonObject(
				processorParameter.getJsonObject(), "temp_data"));
		//临时容器的过滤
		if (StringUtils.isNotBlank(tempData) && !tempData.equals("null")
				&& page != 1) {
			//json解析获取上一页存储的数据
			Map<String, String> contentMap = JSONObject.parseObject(tempData,
					HashMap.class);
			//获取内容的正则
			UrlRuler urlRuler = rulerMap.get("content");

			// Later pages apply only the content rule, and its result is appended after the
			// content stored from earlier pages. The order of pages in the text therefore follows
			// the order in which they arrive.
			String tempContent = getContent(processorParameter.getUrl(), pageInfo,
					urlRuler);

			if (StringUtils.isBlank(tempContent)) {
				LOG.warn("【正则解析内容】为空-->keyword:{},ruler:{},url:{}",
						urlRuler.getKeyword(), urlRuler.getRuler(),
						processorParameter.getUrl());
				// One empty later page drops the article, since no next page is pushed and nothing
				// is returned.
				return null;
			}
			//获取content的key值
			String content = StringUtils.defaultString(contentMap.get("content"));
			//将content拼接，记住一定是后面拼接前面的
			content = content + tempContent;
			contentMap.put("content", content);
			// The grown map is written back so that the next page, or the last-page block, reads
			// the joined content.
			processorParameter.setJsonObject(StringHelps.updateJsonObject(
					processorParameter.getJsonObject(), "temp_data", contentMap));
		}
		//当前页为最后一页
		if (pageCount == page) {
			// 上传文章中的图片
			// 抓取文章第一张图片
			UrlRuler imgUrlRuler = rulerMap.get("img_url");
			// For a one-page article this reads back the map saved a few steps earlier in the same
			// call.
			Map<String, String> contentMap = JSONObject.parseObject(JSONObject
					.toJSONString(StringHelps.getFromJsonObject(
							processorParameter.getJsonObject(), "temp_data")),
					HashMap.class);

			String content = contentMap.get("content");
			// The uploaded images are keyed in imageMap. That map is used both to choose a
			// representative image URL and to rewrite the image URLs inside the content.
			Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler,
					processorParameter.getSerialNum(), false);//false说明不是视频的url

			String imgUrl = imageProcessor.getAnyImgUrl(content,imageMap,4,true,false);
			content = imageProcessor.replaceImgUrl(content,imageMap);
			if (StringUtils.isNotBlank(imgUrl)) {
				contentMap.put("img_url", imgUrl);
			}

			if (StringUtils.isNotBlank(content)) {
				contentMap.put("content", content);
			}

			String title = contentMap.get("title");
			content = contentMap.get("content");
			// A filter result that is blank does not overwrite the stored value; the previous
			// title or content is kept.
			title = filterStrategyService.filter(title, FilterStrategyContent.TITLE);
			content = filterStrategyService.filter(content, FilterStrategyContent.CONTENT);
			if (StringUtils.isNotBlank(title)) {
				contentMap.put("title", title);
			}
			if (StringUtils.isNotBlank(content)) {
				contentMap.put("content", content);
			}

			content = contentMap.get("content");
			// Formatting runs last, on the content after filtering.
			content = contentUtil.AbstractFormatContent(content);
			if (StringUtils.isNotBlank(content))
				contentMap.put("content", content);

			return contentMap;
		} else {

			//组装更新URLpage的参数
			String nextPageUrl = UrlHelps
					.updateParamByName(processorParameter.getUrl(), "page",
							String.valueOf(nextPage));
			List<String> nextUrlList = Lists.newArrayList();
			nextUrlList.add(nextPageUrl);
			// The parameter's URL is changed in place so that the pushed task describes the next
			// page. For example, page=2 becomes page=3.
			processorParameter.setUrl(nextPageUrl);

			//将下一页的URL推回任务队列，jsonObject不为空时才推送
			if (StringUtils.isNotBlank(processorParameter.getJsonObject())) {
				// The pushed parameter carries temp_data, so the next call can join its content
				// onto the stored content.
				taskIntegration.pushDetailsList(nextUrlList, processorParameter, false);

			}

			return null;
		}
	}

	/**
	 * Runs one rule against the page. If the rule has no pattern, parsing is skipped, but the
	 * empty string still goes through conditionValue. A parsing exception is logged and leaves the
	 * value as it was before the exception. A required rule that yields blank returns null instead
	 * of an empty string.
	 */
	private String getContent(String url, String pageInfo, UrlRuler urlRuler) {
		String content = "";
		try {
			if (StringUtils.isNotBlank(urlRuler.getRuler())) {
				content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
			}
			content = urlRulerProcessor.conditionValue(content, urlRuler, "");
		} catch (Exception e) {
			LOG.error("【正则解析内容】解析出错-->keyword:{},ruler:{},url:{}",
					urlRuler.getKeyword(), urlRuler.getRuler(), url, e);
		}

		if (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()
				&& StringUtils.isBlank(content)) {
			LOG.error("【正则解析内容】非空字段解析为空-->keyword:{},ruler:{},url:{}",
					urlRuler.getKeyword(), urlRuler.getRuler(), url);
			return null;
		}
		return content;
	}


}
