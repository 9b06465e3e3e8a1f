/*
 * Saves a crawled news article and then starts handling its comments. persist casts the content
 * map and checks title and content. It asks for simhash fingerprints, and an empty result means a
 * duplicate. It inserts the News and NewsContent rows together and records the fingerprints once
 * that succeeds. If an id came back, parseComment changes the shared ProcessorParameter to queue a
 * comment URL or parse inline comment HTML. updateStatus works on a table shard chosen by id
 * modulo 10 and keeps the simhash store in step: it removes the fingerprint when an article is
 * turned off and adds it back when one is turned on.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.common.constant.NewsConstant;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.service.NewsService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.News;
import com.zennerix.spider.deal.model.dao.NewsContent;
import com.zennerix.spider.deal.service.DealService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新闻资讯持久化接口实现类
 *
 */
@Service("NEWS_PERSISTENCE")
public class NewsPersistenceServiceImpl implements PersistenceService {

    private static final Logger LOG = LoggerFactory.getLogger(NewsPersistenceServiceImpl.class);

    @Autowired
    private NewsService newsService;
    @Autowired
    private RepeatService repeatService;
    @Autowired
    private UrlRulerProcessor rulerUtils;
    @Autowired
    private DealService dealService;
    @Autowired
    private TaskIntegration taskIntegration;

    /**
     * Returns the new news id, or 0 on a cast failure, a failed check, a duplicate or an insert
     * error.
     */
    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {
        LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));

        Long result = 0L;
        Map<String, String> content = Maps.newHashMap();
        /******************* 第一步：转换参数 *******************/
        try {
            // The generic cast is unchecked. Only a non-Map input throws here and returns 0; the
            // types of the map values are not checked.
            content = (Map<String, String>) contentObject;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        /******************* 第二步：校验参数 *******************/
        String msg = checkParameter(content);
        // checkParameter returns an empty string when every check passes, so any text here is the
        // reason for rejecting the article.
        if (StringUtils.isNotBlank(msg)) {
            LOG.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, msg));
            return result;
        }

        /******************* 第三步：判断simHash *******************/
        Map<String, String> simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(),
                content.get("title").trim(),
                content.get("content").trim());
        // A null or empty fingerprint map is treated as "already stored", and the article is
        // dropped with result still 0.
        if (null == simHashMap || simHashMap.isEmpty()) {
            LOG.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, "[news persistence]the news is existed."));
            return result;
        }

        /******************* 第四步：news & news_content *******************/
        News news = parseNews(content);
        // title and content are known non-blank from checkParameter, so the trim calls in the
        // parse helpers have values to work on.
        news.setSerialNum(processorParameter.getSerialNum());
        NewsContent newsContent = parseNewsContent(content);

        /******************* 第四步：insert news & news_content *******************/
        try {
            long start = System.currentTimeMillis();
            // The fingerprints are stored only after this insert returns. An insert that throws
            // leaves no fingerprint, and the same article can be tried again.
            result = newsService.insertNewsAndContent(news, newsContent, processorParameter);
            /******************* 第五步：添加simHash *******************/
            repeatService.addSimHash(processorParameter.getUrl(), simHashMap, new Date());
            LOG.info(MonitorConstant.MONITOR, "[news persistence]--> serialNum:{},url:{},origin url:{},spend time {}ms {}",
                    processorParameter.getSerialNum(), processorParameter.getUrl(), processorParameter.getOriginUrl(), System.currentTimeMillis() - start,
                    MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        } catch (BaseRunException e) {
            LOG.error(MonitorConstant.MONITOR, "[news persistence]defined error,the serial_num is {},the url is {} {}",
                    processorParameter.getSerialNum(), processorParameter.getUrl(),
                    MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
            return result;
        } catch (Exception e) {
            LOG.error(MonitorConstant.MONITOR, "[news persistence]undefined error,the serial_num is {},the url is {} {}",
                    processorParameter.getSerialNum(), processorParameter.getUrl(),
                    MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
            return result;
        }

        // Runs only after a successful insert and fingerprint store, because both catch blocks
        // return first.
        parseComment(processorParameter, content, result);
        return result;
    }

    /**
     * Changes the caller's ProcessorParameter in place. The persistence enum stays NEWSCOMMENT
     * after return, and the JSON gains comment_news_id when a comment URL is present. The type is
     * switched to URL_COMMENT only for the push and then set to URL_DETAIL.
     */
    private void parseComment(ProcessorParameter processorParameter, Map<String, String> content, Long result) {
        /******************* 第六步：parser comment *******************/
        if (null != result && 0 != result.intValue()) {
            // Set whenever an id exists, even when neither comment field is present, so later
            // users of this parameter see the comment persistence type.
            processorParameter.setPersistenceEnum(PersistenceEnum.NEWSCOMMENT);
            if (StringUtils.isNotBlank(content.get("comment_url"))) {
                // 添加当前新闻id
                String newJson = StringHelps.updateJsonObject(processorParameter.getJsonObject(), "comment_news_id", result);
                // 更改jsonObject
                processorParameter.setJsonObject(newJson);
                // 修改类型
                processorParameter.setType(UrlTypeEnum.URL_COMMENT);
                List<String> commentUrls = Lists.newArrayList();
                commentUrls.add(content.get("comment_url"));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[news persistence]评论url:{}，当前新闻url:{}", content.get("comment_url"),processorParameter.getUrl());
                }
                // The push happens while the type is URL_COMMENT and the JSON carries the news id,
                // so the queued task is tied to this article. The type is then set to URL_DETAIL
                // whatever it was before.
                taskIntegration.pushDetailsList(commentUrls, processorParameter, true);
                // 重置类型
                processorParameter.setType(UrlTypeEnum.URL_DETAIL);
            }
            // Inline comment HTML is handled right away with the same changed parameter. It can
            // run together with the URL push above.
            if (StringUtils.isNotBlank(content.get("comment_html"))) {
                String html = content.get("comment_html");
                dealService.dealComment(processorParameter, html, result);
            }
        }
    }

    /**
     * 封装newsContent表数据
     */
    private NewsContent parseNewsContent(Map<String, String> content) {
        // content is non-blank from checkParameter; only the trimmed article body goes into the
        // content row.
        NewsContent newsContent = new NewsContent();
        newsContent.setContent(content.get("content").trim());
        return newsContent;
    }

    /**
     * 封装news表数据
     */
    private News parseNews(Map<String, String> content) {
        // Title is required and trimmed directly. The stored url comes from the urlClean key, and
        // the other fields go through StringHelp.trim.
        News news = new News();
        news.setTitle(content.get("title").trim());
        news.setChannel(StringHelp.trim(content.get("channel")));
        news.setUrl(StringHelp.trim(content.get("urlClean")));
        // 选填字段
        news.setRegion(StringHelp.trim(content.get("region")));
        news.setImgUrl(StringHelp.trim(content.get("img_url")));
        news.setAuthor(StringHelp.trim(content.get("author")));
        news.setDeployTime(StringHelp.trim(content.get("deploy_time")));
        news.setKeyword(StringHelp.trim(content.get("keyword")));
        news.setSource(StringHelp.trim(content.get("source")));

        if (StringUtils.isNotBlank(content.get("navigation"))) {
            String navigation = StringHelp.splitSpace(content.get("navigation"));
            news.setNavigation(navigation);
        }
        // A label is stored only when it is a key of LABEL_Map, and then as the mapped value;
        // other labels leave the field unset.
        if (StringUtils.isNotBlank(content.get("label"))) {
            if (NewsConstant.LABEL_Map.containsKey(content.get("label"))) {
                news.setLabel(NewsConstant.LABEL_Map.get(content.get("label")));
            }
        }

        return news;
    }

    /**
     * 校验参数
     *
     * @param content 存储参数
     * @return 错误信息，校验通过时为空串
     */
    private String checkParameter(Map<String, String> content) {
        // Checks run in order and the first failure's message is returned. Content length is
        // judged on the untrimmed text, and a true from judgeLen means reject.
        if (null == content || content.isEmpty()) {
            return "[news persistence]parameters are empty.";
        }
        if (StringUtils.isBlank(content.get("title"))) {
            return "[news persistence]title is empty.";
        }
        if (StringUtils.isBlank(content.get("content"))) {
            return "[news persistence]content is empty.";
        }
        if (rulerUtils.judgeLen(content.get("content"))) {
            return "[news persistence]content is shorter than 20.";
        }
        return "";
    }

    /**
     * Looks up an article by URL. It returns null for a blank URL; otherwise the model carries the
     * row's status only when the article exists.
     */
    @Override
    public RenewalModel isRenewal(String url) {
        if (StringUtils.isBlank(url)) {
            LOG.error("【查询岗位信息】url 为空");
            return null;
        }

        News news = newsService.findNewsByUrl(url);
        RenewalModel renewalModel = new RenewalModel();
        if (null == news) {
            renewalModel.setExist(false);
        } else {
            renewalModel.setExist(true);
            renewalModel.setStatus(news.getStatus());
        }
        return renewalModel;
    }

    /**
     * The shard suffix is the absolute value of id modulo 10, so id 1234 uses "4" and id -7 uses
     * "7". The count covers ids whose row was found, whatever updateNewsById returns. An id with
     * no row is logged and skipped.
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        int i = 0;
        News news;
        for (Long id : ids) {
            String suffix = String.valueOf(Math.abs(id % 10));
            Map<String, String> oldNews = newsService.findNewsById(id, suffix);
            if (null != oldNews && !oldNews.isEmpty()) {
                news = new News();
                news.setSuffix(suffix);
                news.setStatus(status);
                news.setId(id);
                news.setModifyTime(new Date());
                newsService.updateNewsById(news);
                // Status 1 adds the fingerprint back with the new modify time. Any other status
                // removes it, using the modify_time stored on the old row.
                if(1 != status.intValue()){
                    repeatService.removeSimHash(oldNews.get("url"), oldNews.get("title"), oldNews.get("content"),oldNews.get("modify_time"));
                } else {
                    repeatService.addSimHash(oldNews.get("url"), oldNews.get("title"), oldNews.get("content"),news.getModifyTime());
                }
                i++;
            } else {
                LOG.warn("【修改状态】id新闻为空,id:{}", id);
            }
        }
        return i;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        // Listing goes straight to the news data service, unlike the coupon and comment services,
        // which return null.
        return newsService.listContent(contentDto);
    }
}
