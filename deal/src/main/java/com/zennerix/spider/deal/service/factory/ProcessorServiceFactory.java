/*
 * Keeps four enum-keyed tables of list, detail, comment and persistence services, each filled from
 * beans injected by fixed bean name. The tables start empty. They are filled only when
 * onApplicationEvent sees the refresh of a context that has a parent, so any lookup before that
 * returns null. Each enum getter falls back to a default entry when the key is absent: HTML, or
 * NEWS for persistence. getCommentProcessor(String) chooses a service by host fragment in a fixed
 * order.
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.constant.processor.CommentEnum;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.UrlListService;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
@Deprecated
public class ProcessorServiceFactory implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Maps ProcessorEnum to a list service. init fills only HTML, KUAIYINSHI, WECHAT, TOUTIAO,
     * WECHATACCOUNT, WECHATNEWS and PEARVIDEO; any other key falls back to HTML.
     */
    private final Map<ProcessorEnum, UrlListService> urlListMap = Maps.newHashMap();

    /**
     * Maps ProcessorEnum to a detail service. init fills eleven keys, including DOUYIN, TIKTOK,
     * DATAOKE, LIEQI and YOUMEI, which have no list entry.
     */
    private final Map<ProcessorEnum, UrlDetailService> urlDetailMap = Maps.newHashMap();

    /**
     * Maps PersistenceEnum to a storage service. Any key that init does not put resolves to the
     * NEWS entry.
     */
    private final Map<PersistenceEnum, PersistenceService> persistenceMap = Maps.newHashMap();

    /**
     * Maps CommentEnum to a comment service. There are seven entries, and HTML is the fallback.
     */
    private final Map<CommentEnum, CommentService> commentMap = Maps.newHashMap();

    @Resource(name = "HTML_COMMENT")
    private CommentService htmlCommentService;

    @Resource(name = "SINA_COMMENT")
    private CommentService sinaCommentService;

    @Resource(name = "NETEASE_COMMENT")
    private CommentService netEaseCommentService;

    @Resource(name = "TOUTIAO_COMMENT")
    private CommentService touTiaoCommentService;

    @Resource(name = "SOHU_COMMENT")
    private CommentService sohuCommentService;

    @Resource(name = "TENCENT_COMMENT")
    private CommentService tencentCommentService;

    @Resource(name = "DOUYIN_COMMENT")
    private CommentService douyinCommentService;

    @Resource(name = "HTML_LIST")
    private UrlListService htmlUrlListService;

    @Resource(name = "KUAIYINSHI_LIST")
    private UrlListService kuaiYinShiUrlListService;

    @Resource(name = "WECHAT_LIST")
    private UrlListService weChatUrlListService;

    @Resource(name = "TOUTIAO_LIST")
    private UrlListService touTiaoUrlListService;

    @Resource(name = "WECHATACCOUNT_LIST")
    private UrlListService weChatAccountService;

    @Resource(name = "WECHATNEWS_LIST")
    private UrlListService weChatNewsUrlListService;

    @Resource(name = "PEARVIDEO_LIST")
    private UrlListService pearVideoServiceImpl;

    @Resource(name = "HTML_DETAIL")
    private UrlDetailService htmlUrlDetailService;

    @Resource(name = "WECHAT_DETAIL")
    private UrlDetailService weChartUrlDetailService;

    @Resource(name = "DOUYIN_DETAIL")
    private UrlDetailService douYinJsonDetailService;

    @Resource(name = "TIKTOK_DETAIL")
    private UrlDetailService tikTokJsonDetailService;

    @Resource(name = "TOUTIAO_DETAIL")
    private UrlDetailService touTiaoJsonDetailService;

    @Resource(name = "DATAOKE_DETAIL")
    private UrlDetailService daTaoKeUrlDetailService;

    @Resource(name = "WECHATACCOUNT_DETAIL")
    private UrlDetailService weChatAccountDetailService;

    @Resource(name = "WECHATNEWS_DETAIL")
    private UrlDetailService weChatNewsDetailService;
    @Resource(name = "LIEQI_DETAIL")
    private UrlDetailService lieQiUrlDetailService;
    @Resource(name = "YOUMEI_DETAIL")
    private UrlDetailService youMeiDetailService;

    @Resource(name = "PEARVIDEO_DETAIL")
    private UrlDetailService pearVideoCommentServiceImpl;

    @Resource(name = "WORK_PERSISTENCE")
    private PersistenceService workPersistence;

    @Resource(name = "COMPANY_PERSISTENCE")
    private PersistenceService companyPersistence;

    @Resource(name = "NEWS_PERSISTENCE")
    private PersistenceService newPersistence;

    @Resource(name = "VIDEO_PERSISTENCE")
    private PersistenceService videoPersistence;

    @Resource(name = "WECHAT_PERSISTENCE")
    private PersistenceService weChatPersistence;
    
    @Resource(name = "COUPON_PERSISTENCE")
    private PersistenceService couponPersistenceService;

    @Resource(name = "WECHATACCOUNT_PERSISTENCE")
    private PersistenceService weChatAccountPersistenceService;

    @Resource(name = "WECHATNEWS_PERSISTENCE")
    private PersistenceService weChatNewsPersistenceService;
    
    @Resource(name = "NEWSVIDEO_PERSISTENCE")
    private PersistenceService newsVideoPersistenceServiceImpl;
    
    @Resource(name = "NEWSCOMMENT_PERSISTENCE")
    private PersistenceService newsCommentPersistenceServiceImpl;

    @Resource(name = "VIDEOCOMMENT_PERSISTENCE")
    private PersistenceService videoCommentPersistenceService;

    /**
     * Tests fragments in the order written and returns the first match. Because toutiao.com is
     * checked before is.snssdk.com, a URL containing both gets the TOUTIAO service. A null url
     * throws NullPointerException.
     */
    public CommentService getCommentProcessor(String url) {

        if (url.contains("comment.api.163.com")) {
            return commentMap.get(CommentEnum.NETEASE);
        } else if (url.contains("cmnt.sina.cn")) {
            return commentMap.get(CommentEnum.SINA);
        } else if (url.contains("toutiao.com")) {
            return commentMap.get(CommentEnum.TOUTIAO);
        } else if (url.contains("api.interaction.sohu.com")) {
            return commentMap.get(CommentEnum.SOHU);
        } else if (url.contains("coral.qq.com")) {
            return commentMap.get(CommentEnum.TENCENT);
        } else if (url.contains("is.snssdk.com")) {
            return commentMap.get(CommentEnum.DOUYIN);
        } else {
            // A URL with none of the fragments, such as a plain article page, gets the HTML
            // comment service.
            return commentMap.get(CommentEnum.HTML);
        }
    }

    /**
     * A null or unlisted enum is not found by containsKey, so it also gets the HTML entry.
     */
    public CommentService getCommentProcessor(CommentEnum commentEnum) {

        if (commentMap.containsKey(commentEnum)) {
            return commentMap.get(commentEnum);
        }
        return commentMap.get(CommentEnum.HTML);
    }

    /**
     * Example: getUrlListProcessor(ProcessorEnum.DOUYIN) returns the HTML_LIST bean, because init
     * puts no DOUYIN list entry.
     */
    public UrlListService getUrlListProcessor(ProcessorEnum processorEnum) {

        if (urlListMap.containsKey(processorEnum)) {
            return urlListMap.get(processorEnum);
        }
        return urlListMap.get(ProcessorEnum.HTML);
    }

    /**
     * Example: KUAIYINSHI has a list entry but no detail entry, so here it gets the HTML_DETAIL
     * bean.
     */
    public UrlDetailService getUrlDetailProcessor(ProcessorEnum processorEnum) {

        if (urlDetailMap.containsKey(processorEnum)) {
            return urlDetailMap.get(processorEnum);
        }
        return urlDetailMap.get(ProcessorEnum.HTML);
    }

    public PersistenceService getPersistence(PersistenceEnum persistenceEnum) {

        if (persistenceMap.containsKey(persistenceEnum)) {
            return persistenceMap.get(persistenceEnum);
        }

        // Unlike the other getters, the fallback here is the NEWS entry, which is the
        // NEWS_PERSISTENCE bean.
        return persistenceMap.get(PersistenceEnum.NEWS);
    }

    /**
     * Copies the injected fields into the four tables. put overwrites, so running init again
     * replaces each entry with the same bean.
     */
    private void init() {

        urlDetailMap.put(ProcessorEnum.HTML, htmlUrlDetailService);
        urlDetailMap.put(ProcessorEnum.WECHAT, weChartUrlDetailService);
        urlDetailMap.put(ProcessorEnum.DOUYIN, douYinJsonDetailService);
        urlDetailMap.put(ProcessorEnum.TOUTIAO, touTiaoJsonDetailService);
        urlDetailMap.put(ProcessorEnum.DATAOKE, daTaoKeUrlDetailService);
        urlDetailMap.put(ProcessorEnum.WECHATACCOUNT, weChatAccountDetailService);
        urlDetailMap.put(ProcessorEnum.WECHATNEWS, weChatNewsDetailService);
        urlDetailMap.put(ProcessorEnum.LIEQI, lieQiUrlDetailService);
        // The PEARVIDEO detail entry is the PEARVIDEO_DETAIL bean, held in
        // pearVideoCommentServiceImpl.
        urlDetailMap.put(ProcessorEnum.PEARVIDEO, pearVideoCommentServiceImpl);
        urlDetailMap.put(ProcessorEnum.YOUMEI, youMeiDetailService);
        urlDetailMap.put(ProcessorEnum.TIKTOK, tikTokJsonDetailService);

        urlListMap.put(ProcessorEnum.HTML, htmlUrlListService);
        urlListMap.put(ProcessorEnum.KUAIYINSHI, kuaiYinShiUrlListService);
        urlListMap.put(ProcessorEnum.WECHAT, weChatUrlListService);
        urlListMap.put(ProcessorEnum.TOUTIAO, touTiaoUrlListService);
        urlListMap.put(ProcessorEnum.WECHATACCOUNT, weChatAccountService);
        urlListMap.put(ProcessorEnum.WECHATNEWS, weChatNewsUrlListService);
        urlListMap.put(ProcessorEnum.PEARVIDEO, pearVideoServiceImpl);

        persistenceMap.put(PersistenceEnum.WORK, workPersistence);
        persistenceMap.put(PersistenceEnum.COMPANY, companyPersistence);
        persistenceMap.put(PersistenceEnum.NEWS, newPersistence);
        persistenceMap.put(PersistenceEnum.VIDEO, videoPersistence);
        persistenceMap.put(PersistenceEnum.WECHAT, weChatPersistence);
        persistenceMap.put(PersistenceEnum.COUPON, couponPersistenceService);
        persistenceMap.put(PersistenceEnum.WECHATACCOUNT, weChatAccountPersistenceService);
        persistenceMap.put(PersistenceEnum.WECHATNEWS, weChatNewsPersistenceService);
        persistenceMap.put(PersistenceEnum.NEWSVIDEO, newsVideoPersistenceServiceImpl);
        persistenceMap.put(PersistenceEnum.NEWSCOMMENT, newsCommentPersistenceServiceImpl);
        persistenceMap.put(PersistenceEnum.VIDEOCOMMENT, videoCommentPersistenceService);
        
        commentMap.put(CommentEnum.HTML, htmlCommentService);
        commentMap.put(CommentEnum.SINA, sinaCommentService);
        commentMap.put(CommentEnum.NETEASE, netEaseCommentService);
        commentMap.put(CommentEnum.TOUTIAO, touTiaoCommentService);
        commentMap.put(CommentEnum.SOHU, sohuCommentService);
        commentMap.put(CommentEnum.TENCENT, tencentCommentService);
        commentMap.put(CommentEnum.DOUYIN, douyinCommentService);

    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // A ContextRefreshedEvent is published for every context refresh, including parent
        // contexts. init runs only when the refreshed context has a parent, so with one root
        // context and no child the tables stay empty and every getter returns null.
        if (null != event.getApplicationContext().getParent()) {
            init();
        }
    }
}
