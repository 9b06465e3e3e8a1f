/*
 * Turns a JSON comment page for one news item into NewsComment records, for top-level comments and
 * for reply pages alike. The public parseComment decides the level: a present comments list means
 * top-level, otherwise the nested data list is taken as replies. The private parseComment fills
 * each record and, for top-level comments, calls sendSecondCommentUrl. That method writes the news
 * id and new parent id into the shared processorParameter JSON and queues the reply URL. When that
 * reply page comes back through this class, the parent id is read from the same JSON key.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.toutiao.TouTiaoComment;
import com.zennerix.spider.deal.model.toutiao.TouTiaoCommentData;
import com.zennerix.spider.deal.model.toutiao.TouTiaoCommentDto;
import com.zennerix.spider.deal.model.toutiao.TouTiaoCommentUser;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("TOUTIAO_COMMENT")
public class TouTiaoCommentServiceImpl implements CommentService {

	private Logger logger = LoggerFactory.getLogger(TouTiaoCommentServiceImpl.class);

	@Autowired
	private RedisClient redisClient;
	@Resource(name = "aliYunOssServiceImpl")
	private AliYunOssService aliYunOssService;
	@Autowired
	private TaskIntegration taskIntegration;

	/**
	 * Returns null when the text is not parseable or has no data; otherwise returns the built
	 * list, and only a non-empty list switches the persistence kind.
	 */
	@Override
	public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long id, Map<String, UrlRuler> rulerMap) {

		// json 转头条评论模型
		TouTiaoCommentDto touTiaoCommentDto = null;
		try {
			touTiaoCommentDto = JSONObject.parseObject(htmlInfo, TouTiaoCommentDto.class);
		} catch (Exception e) {
			logger.warn("[touTiao comment]json parse error,url:{},id:{}", processorParameter.getUrl(), id);
			return null;
		}

		if (null == touTiaoCommentDto || null == touTiaoCommentDto.getData()) {
			logger.warn("[touTiao comment]json parse warn,url:{},id:{}", processorParameter.getUrl(), id);
			if (logger.isDebugEnabled()) {
				logger.debug("html --> {}", htmlInfo);
			}
			return null;
		}

		List<NewsComment> newsComments = null;

		//处理一级或二级评论
		TouTiaoCommentData data = touTiaoCommentDto.getData();
		List<TouTiaoComment> firstComments = data.getComments();
		// A non-null but empty comments list still counts as top level, so the reply list is never
		// tried and the result is an empty list that gets logged as an error.
		if (null != firstComments) {
			newsComments = parseComment(firstComments, processorParameter, id, true);
		} else {
			List<TouTiaoComment> secondComments = data.getData();
			if (null != secondComments && secondComments.size() != 0) {
				newsComments = parseComment(secondComments, processorParameter, id, false);
			}
		}

		// 持久化实体类
		if (null != newsComments && newsComments.size() != 0) {
			processorParameter.setPersistenceEnum(PersistenceEnum.NEWSCOMMENT);
			return newsComments;
		} else {
			// Reached for a null result (no comments and no replies) or an empty one.
			logger.error("[touTiao comment]parse comment null,serial number is {},url is {},news id is {}", processorParameter.getSerialNum(),processorParameter.getUrl(),id);
		}

		return newsComments;
	}

	/**
	 * For replies, parentId comes from comment_parent_id, written earlier by sendSecondCommentUrl;
	 * if it is missing or not numeric, parentId stays null for every record in the batch.
	 */
	private List<NewsComment> parseComment(List<TouTiaoComment> comments, ProcessorParameter processorParameter, Long id, boolean isFirst) {
		Long parentId = null;
		if (!isFirst) {
			Object parentIdStr = StringHelps.getFromJsonObject(processorParameter.getJsonObject(), "comment_parent_id");
			if (null != parentIdStr) {
				try {
					parentId = Long.valueOf(String.valueOf(parentIdStr));
				} catch (Exception e) {
					logger.warn("[toutiao parse comment] the parentId parse error", e);
				}
			}

		}
		List<NewsComment> newsComments = Lists.newArrayList();
		for (TouTiaoComment comment : comments) {
			// One Redis hash increment per comment gives each record its id, and that id becomes
			// the parent id passed to the reply crawl.
			Long commentId = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
			NewsComment newsComment = new NewsComment();
			newsComment.setId(commentId);
			newsComment.setParentId(parentId);
			newsComment.setSuffix(StringHelp.getSuffixModTen(id));
			newsComment.setSourceId(id);
			newsComment.setContent(StringHelp.trim(comment.getText()));
			Date date = null;
			try {
				Long deployDate = comment.getCreateTime();
				if (null != deployDate) {
					// createTime is taken as seconds and scaled to milliseconds, e.g. 1500000000
					// becomes 1500000000000.
					date = new Date(deployDate * 1000L);
				}
			} catch (Exception e) {
				logger.warn("[toutiao parse comment] date time parse error", e);
			}
			// A missing creation time falls back to the current time.
			newsComment.setDeployTime(null == date ? new Date() : date);
			newsComment.setPraiseTimes(comment.getDiggCount());
			newsComment.setCommentTimes(comment.getReplyCount());
			TouTiaoCommentUser user = comment.getUser();
			if (null != user && !StringUtils.isBlank(user.getName())) {
				newsComment.setNickname(user.getName());
				if (StringUtils.isNotBlank(user.getAvatarUrl())) {
					// The avatar is stored through the OSS service, keyed by the news id, with a
					// head-image style suffix.
					newsComment.setAuthImg(aliYunOssService.getOssUrl(user.getAvatarUrl(), String.valueOf(id), "?x-oss-process=style/head"));
				}
			} else {
				//拿背心
				Set<String> nicknameWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getNicknameSetKey());
				if (null != nicknameWaistcoat && nicknameWaistcoat.size() != 0) {
					Object[] nicknameArray = nicknameWaistcoat.toArray();
					newsComment.setNickname(String.valueOf(nicknameArray[new Random().nextInt(nicknameArray.length)]));
					Set<String> headWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getHeadImgSetKey());
					if (null != headWaistcoat && headWaistcoat.size() != 0) {
						Object[] headArray = headWaistcoat.toArray();
						newsComment.setAuthImg(String.valueOf(headArray[new Random().nextInt(headArray.length)]));
					}
				} else {
					// With an empty nickname set, the name is the prefix plus
					// StringHelp.getUUIDHashCode(6) and no avatar is set.
					newsComment.setNickname("用户" + StringHelp.getUUIDHashCode(6));
				}
			}

			newsComments.add(newsComment);

			//如果是第一级评论，则需要推送二级评论
			if (isFirst) {
				// Only top-level comments queue reply pages, so replies do not queue further
				// pages.
				sendSecondCommentUrl(processorParameter, id, commentId, comment.getId());
			}
		}
		return newsComments;
	}

	/**
	 * Queues the first reply page for one comment, changing the caller's processorParameter along
	 * the way.
	 */
	private void sendSecondCommentUrl(ProcessorParameter processorParameter, Long newsId, Long parentCommentId, String touTiaoCommentId) {

		// Without a comment id nothing is queued and the parameter stays unchanged.
		if (StringUtils.isBlank(touTiaoCommentId)) {
			return;
		}
		// These writes replace the previous values, so after the loop the parameter holds the last
		// comment's parent id and the URL_COMMENT type.
		String newJson = StringHelps.updateJsonObject(processorParameter.getJsonObject(), "comment_news_id", newsId);
		newJson = StringHelps.updateJsonObject(newJson, "comment_parent_id", parentCommentId);
		processorParameter.setJsonObject(newJson);
		processorParameter.setType(UrlTypeEnum.URL_COMMENT);
		List<String> commentUrls = Lists.newArrayList();
		// The comment id fills both query parameters; the page starts at offset 0 and holds 20
		// replies.
		commentUrls.add("https://www.toutiao.com/api/comment/get_reply/" + "?comment_id=" + touTiaoCommentId + "&dongtai_id=" + touTiaoCommentId
				+ "&offset=0&count=" + 20);
		if (logger.isDebugEnabled()) {
			logger.debug("[toutiao comment]评论id:{}，当前新闻url:{}", touTiaoCommentId, processorParameter.getUrl());
		}
		taskIntegration.pushDetailsList(commentUrls, processorParameter, true);
	}
}
