/*
 * Turns downloaded pages into stored results or new crawl tasks, using rules looked up per site or
 * per URL. List pages use rule type 1 and are parsed into next-page, list and detail URLs, which
 * TaskIntegration queues. Detail pages (type 2) and comment pages (type 3) are parsed by a handler
 * taken from a context, and the result goes to the PersistenceService named by the parameter's
 * persistence type. Missing processor and persistence types are filled into the shared
 * ProcessorParameter from the site's UrlConfig before any handler is picked. Failures in the main
 * work are logged with a monitoring record rather than thrown to the caller.
 */
package com.zennerix.spider.deal.service.impl;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.UrlConfigService;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.deal.service.DealService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.service.factory.CommentHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlDetailHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlListHandlerContext;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 页面处理实现类
 */
@Service
public class DealServiceImpl implements DealService {

    private Logger logger = LoggerFactory.getLogger(DealServiceImpl.class);

    private final CommentHandlerContext commentHandlerContext;

    private final PersistenceHandlerContext persistenceHandlerContext;

    private final UrlDetailHandlerContext urlDetailHandlerContext;

    private final UrlListHandlerContext urlListHandlerContext;

    private final UrlConfigService urlConfigService;

    private final UrlRulerService urlRulerService;

    private final TaskIntegration taskIntegration;

    /**
     * Spring supplies every collaborator through this single constructor, and each field is final,
     * so none is reassigned after construction.
     */
    public DealServiceImpl(CommentHandlerContext commentHandlerContext, PersistenceHandlerContext persistenceHandlerContext, UrlDetailHandlerContext urlDetailHandlerContext, UrlListHandlerContext urlListHandlerContext, UrlConfigService urlConfigService, UrlRulerService urlRulerService, TaskIntegration taskIntegration) {
        this.commentHandlerContext = commentHandlerContext;
        this.persistenceHandlerContext = persistenceHandlerContext;
        this.urlDetailHandlerContext = urlDetailHandlerContext;
        this.urlListHandlerContext = urlListHandlerContext;
        this.urlConfigService = urlConfigService;
        this.urlRulerService = urlRulerService;
        this.taskIntegration = taskIntegration;
    }

    /**
     * 解析评论
     *
     * @param processorParameter 参数
     * @param htmlInfo           页面内容
     */
    @Override
    public void dealComment(ProcessorParameter processorParameter, String htmlInfo, Long id) {
        try {
            // Rules come from the site config with type 3; calling getRulerMapBySite first also
            // fills a missing persistence type, and the persistence lookup near the end of this
            // method depends on that.
            Map<String, UrlRuler> rulerMap = getRulerMapBySite(processorParameter, (short) 3);
            // Each failed check overwrites msg, so when several fail only the last one is
            // reported; for example, a missing id together with blank html reports only the blank
            // html.
            String msg = "";
            if (null == rulerMap || rulerMap.isEmpty()) {
                msg = "[deal comment]the ruler is null";
            } else {
                // Without an explicit id, the id is read from the comment_news_id field of the
                // parameter's JSON; a value that is not a number makes Long.valueOf throw, and the
                // outer catch logs that exception.
                if (null == id) {
                    Object idStr = StringHelps.getFromJsonObject(processorParameter.getJsonObject(), "comment_news_id");
                    if (null == idStr) {
                        msg = "[deal comment]the id is null";
                    } else {
                        id = Long.valueOf(String.valueOf(idStr));
                    }
                }
                // When a comment_html rule exists, the page is first narrowed to the fragment that
                // rule selects, and the blank check below is applied to that fragment.
                if (null != rulerMap.get("comment_html")) {
                    htmlInfo = AnalyzeUtils.parseHtmlStr(htmlInfo, rulerMap.get("comment_html"));
                }
                if (StringUtils.isBlank(htmlInfo)) {
                    msg = "[deal comment]the htmlInfo is null";
                }
            }
            if (StringUtils.isNotBlank(msg)) {
                throw new BaseRunException(msg + ",the url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
            }
            // The comment handler is chosen by the page URL, whereas detail and list handlers are
            // chosen by processor type.
            CommentService commentService = commentHandlerContext.getInstance(processorParameter.getUrl());
            if (null == commentService) {
                throw new BaseRunException("[deal comment]processor is null,the url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
            }
            Object object = commentService.parseComment(processorParameter, htmlInfo, id, rulerMap);
            // A null parse result is logged as a rule error, and nothing is persisted.
            if (null == object) {
                logger.warn(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_RULER_ERROR, "[deal comment]the comment is null"));
                return;
            }
            PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
            persistenceService.persist(object, processorParameter);
        } catch (Exception e) {
            // Every Exception is caught here, so callers never see a failure; the log carries the
            // message and the parameter for monitoring.
            logger.error(MonitorConstant.MONITOR, "【页面处理】解析url失败 {}", MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_ERROR, e.getMessage()), e);
        }
    }

    //根据站点获取规则
    private Map<String, UrlRuler> getRulerMapBySite(ProcessorParameter processorParameter, Short type) {
        // Looks up the UrlConfig by serial number and origin URL and returns null when there is
        // none, which callers treat as missing rules. As a side effect it fills unset persistence
        // and processor types on the parameter from the config; valueOf throws
        // IllegalArgumentException for a config value that names no enum constant. The returned
        // map is read by callers under rule names such as url_list or comment_html.
        UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(processorParameter.getSerialNum(), processorParameter.getOriginUrl());
        if (null == urlConfig) {
            logger.warn(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_RULER_ERROR, "[get ruler map]the config is null"));
            return null;
        }
        if (null == processorParameter.getPersistenceEnum()) {
            processorParameter.setPersistenceEnum(PersistenceEnum.valueOf(urlConfig.getPersistenceType()));
        }
        if (null == processorParameter.getProcessorEnum()) {
            processorParameter.setProcessorEnum(ProcessorEnum.valueOf(urlConfig.getProcessorType()));
        }
        return urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), type);
    }

    /**
     * 处理内容详情
     *
     * @param processorParameter 参数
     * @param htmlInfo           页面信息
     */
    @Override
    public void dealDetails(ProcessorParameter processorParameter, String htmlInfo) {
        // Unlike list and comment handling, a config without a ruler site is an error here, and
        // only the processor type is filled in before the rules are fetched.
        try {
            logger.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("DEAL_START", processorParameter));
            long start = System.currentTimeMillis();
            UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(processorParameter.getSerialNum(), processorParameter.getOriginUrl());
            if (null == urlConfig || StringUtils.isBlank(urlConfig.getRulerSite())) {
                throw new BaseRunException("the url config is null,the processorParameter is " + processorParameter);
            }
            if (null == processorParameter.getProcessorEnum()) {
                processorParameter.setProcessorEnum(ProcessorEnum.valueOf(urlConfig.getProcessorType()));
            }
            Map<String, UrlRuler> rulerMap;
            // The rule source depends on processor type: WECHAT rules are found by origin URL,
            // WECHATACCOUNT and WECHATNEWS rules by the config's ruler site, and every other type
            // by the page URL itself.
            if (ProcessorEnum.WECHAT.equals(processorParameter.getProcessorEnum())) {
                rulerMap = urlRulerService.getRulerByUrl(processorParameter.getOriginUrl(), (short) 2);
            } else if (ProcessorEnum.WECHATACCOUNT.equals(processorParameter.getProcessorEnum()) || ProcessorEnum.WECHATNEWS.equals(processorParameter.getProcessorEnum())) {
                rulerMap = urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), (short) 2);
            } else {
                rulerMap = urlRulerService.getRulerByUrl(processorParameter.getUrl(), (short) 2);
            }
            if (null == rulerMap || rulerMap.isEmpty()) {
                throw new BaseRunException("the ruler is null,the source url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
            }

            // The detail handler is picked by processor type name, which is set at this point
            // either by the caller or from the config above.
            UrlDetailService urlDetailService = urlDetailHandlerContext.getInstance(processorParameter.getProcessorEnum().name());
            Object contentObject = urlDetailService.dealContent(processorParameter, htmlInfo, rulerMap, urlConfig);
            // A null content result only logs a warning and ends the call before the persistence
            // type is resolved, so nothing is stored.
            if (null == contentObject) {
                logger.warn("the detail is null,the source url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
                return;
            }
            // The persistence type comes from the config only when it is unset, so a type the
            // caller supplied takes precedence.
            if (null == processorParameter.getPersistenceEnum()) {
                processorParameter.setPersistenceEnum(PersistenceEnum.valueOf(urlConfig.getPersistenceType()));
            }
            PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
            persistenceService.persist(contentObject, processorParameter);
            // The elapsed time covers everything from just before the config lookup to after
            // persistence.
            logger.info(MonitorConstant.MONITOR, "【页面处理】解析详情结束,参数:{},耗时 {} 毫秒 {}", processorParameter, System.currentTimeMillis() - start, MonitorHelper.ofSuccessLog("DEAL_END", processorParameter));
        } catch (Exception e) {
            logger.error(MonitorConstant.MONITOR, "【页面处理】解析详情失败 {}", MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_ERROR, e.getMessage()), e);
        }
    }


    /**
     * 解析列表中的url
     *
     * @param processorDto dto参数
     */
    @Override
    public void dealList(ProcessorDto processorDto) {
        // The parameter is read before the try block so that the catch can pass it to the failure
        // log.
        ProcessorParameter processorParameter = processorDto.getDealDto().getProcessorParameter();
        logger.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("DEAL_START", processorParameter));
        try {
            long start = System.currentTimeMillis();
            // 根据 site 获取规则
            Map<String, UrlRuler> rulerMap = getRulerMapBySite(processorParameter, (short) 1);
            if (null == rulerMap || rulerMap.isEmpty()) {
                throw new BaseRunException("the ruler is null,the source url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
            }
            // The processor type read here may have been set from the config by getRulerMapBySite
            // above, which is why the rule lookup has to come first.
            UrlListService urlListService = urlListHandlerContext.getInstance(processorParameter.getProcessorEnum().name());
            Map<String, List<String>> urlMap = parseUrl(rulerMap, urlListService, processorDto);
            //处理下一页列表url，放入队列
            if (null != urlMap && !urlMap.isEmpty()) {
                // rulerMap.get("url_next_list") cannot be null inside this branch, because
                // parseUrl adds this key only when that rule exists; the third argument is true
                // only when the rule's nextPagePara is the string "0".
                if (null != urlMap.get("url_next_list") && urlMap.get("url_next_list").size() != 0) {
                    boolean flag = false;
                    if ("0".equals(rulerMap.get("url_next_list").getNextPagePara())) {
                        flag = true;
                    }
                    taskIntegration.pushQueueList(urlMap.get("url_next_list"), processorParameter, flag, false);
                }
                //处理列表url，放入队列
                if (null != urlMap.get("url_list") && urlMap.get("url_list").size() != 0) {
                    // List URLs are always queued with both flags false.
                    taskIntegration.pushQueueList(urlMap.get("url_list"), processorParameter, false, false);
                }
                //处理详情url，放入队列
                if (null != urlMap.get("url_detail") && urlMap.get("url_detail").size() != 0) {
                    boolean flag = false;
                    // Detail URLs carry the dto's forced-download setting into pushDetailsList.
                    if (processorDto.getForcedDownload()) {
                        flag = true;
                    }
                    taskIntegration.pushDetailsList(urlMap.get("url_detail"), processorParameter, flag);
                }
            }
            logger.info(MonitorConstant.MONITOR, "【页面处理】解析url结束：{},耗时 {} 毫秒 {}", processorParameter, System.currentTimeMillis() - start, MonitorHelper.ofSuccessLog("DEAL_END", processorParameter));
        } catch (Exception e) {
            logger.error(MonitorConstant.MONITOR, "【页面处理】解析url失败 {}", MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_ERROR, e.getMessage()), e);
        }
    }

    //解析url
    Map<String, List<String>> parseUrl(Map<String, UrlRuler> rulerMap, UrlListService urlListService, ProcessorDto processorDto) {
        // Runs each URL rule present in the map through the list handler and keeps only non-empty
        // results, stored under the same key as the rule. Each rule has its own try/catch, so a
        // failing rule is logged with its id and site while the others still run; for example, if
        // url_list throws and url_detail returns two URLs, the map holds only url_detail. The map
        // may be empty but is never null.
        Map<String, List<String>> urlMap = Maps.newHashMap();
        if (null != rulerMap.get("url_next_list")) {
            try {
                // Next-page and list URLs are derived from the parameter and the page info, while
                // detail URLs receive the whole dto.
                List<String> nextUrlList = urlListService.dealNextUrl(processorDto.getDealDto().getProcessorParameter(), processorDto.getDealDto().getPageInfo(), rulerMap.get("url_next_list"));
                if (null != nextUrlList && nextUrlList.size() > 0) {
                    urlMap.put("url_next_list", nextUrlList);
                }
            } catch (Exception e) {
                logger.error("parse next url list error,the urlRuler_id is {},the site is {}",
                        rulerMap.get("url_next_list").getId(), rulerMap.get("url_next_list").getSite(), e);
            }
        }
        if (null != rulerMap.get("url_list")) {
            try {
                List<String> listUrls = urlListService.dealListUrl(processorDto.getDealDto().getProcessorParameter(), processorDto.getDealDto().getPageInfo(), rulerMap.get("url_list"));
                if (null != listUrls && listUrls.size() > 0) {
                    urlMap.put("url_list", listUrls);
                }
            } catch (Exception e) {
                logger.error("parse url list error,urlRuler_id:{},site:{}",
                        rulerMap.get("url_list").getId(),
                        rulerMap.get("url_list").getSite(),
                        e);
            }
        }
        if (null != rulerMap.get("url_detail")) {
            try {
                List<String> detailUrlList = urlListService.dealDetailUrl(processorDto, rulerMap.get("url_detail"));
                if (null != detailUrlList && detailUrlList.size() > 0) {
                    urlMap.put("url_detail", detailUrlList);
                }
            } catch (Exception e) {
                logger.error("parse detail url error,the urlRuler_id is {},the site is {}",
                        rulerMap.get("url_detail").getId(),
                        rulerMap.get("url_detail").getSite(), e);
            }
        }
        return urlMap;
    }


}
