/*
 * Runs a trial of the crawler's parsing rules against one live page: the page's stored config is
 * loaded, the page is fetched over HTTP, and the configured detail, list or comment handler is
 * applied so its output can be inspected in a RulerTestVo. analyseHtml drives the path
 * simulationDownload then simulationDeal. The download step builds a DownloadDto from the config,
 * fetches the content, lets postProcess enrich the JSON parameters of WECHAT detail pages, and
 * wraps the flattened page in a DealDto. Most failures surface either as a null result or as an
 * error message on the returned value. initSimHash is a separate entry that loads stored news rows
 * and registers their sim-hashes with the repeat service.
 */
package com.zennerix.spider.deal.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.config.RequestDefaultConfig;
import com.zennerix.spider.deal.dal.service.NewsService;
import com.zennerix.spider.deal.dal.service.NewsWeChatService;
import com.zennerix.spider.deal.dal.service.UrlConfigService;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.model.DownloadModel;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dto.RulerTestDto;
import com.zennerix.spider.deal.model.vo.RulerTestVo;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.deal.service.ProcessorService;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.service.RulerTestService;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.service.factory.CommentHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlDetailHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlListHandlerContext;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.HeaderUtils;
import com.zennerix.spider.deal.utils.HttpClientUtils;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.utils.DateUtils;
import com.zennerix.spider.utils.StringHelps;
import com.zennerix.spider.utils.UrlHelps;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RulerTestServiceImpl implements RulerTestService {

    private static final Logger log = LogManager.getLogger(RulerTestServiceImpl.class);

    private final CommentHandlerContext commentHandlerContext;

    private final ProcessorService processorService;

    private final UrlDetailHandlerContext urlDetailHandlerContext;

    private final UrlListHandlerContext urlListHandlerContext;

    private final UrlRulerService urlRulerService;

    /**
     * Concrete deal service, used here only for its parseUrl in the list branch of simulationDeal.
     */
    private final DealServiceImpl dealInterfaceService;

    private final UrlConfigService urlConfigService;

    /**
     * Injected request defaults, used both to build headers and for the main page fetch; the video
     * lookups in postProcess build their own RequestDefaultConfig instead.
     */
    private final RequestDefaultConfig requestDefaultConfig;

    private final NewsService newsService;

    private final NewsWeChatService newsWeChatService;

    /**
     * Shared by initSimHash, which adds sim-hashes, and the detail branch, which checks a parsed
     * article against them.
     */
    private final RepeatService repeatService;

    @Autowired
    public RulerTestServiceImpl(CommentHandlerContext commentHandlerContext,
                                ProcessorService processorService,
                                UrlDetailHandlerContext urlDetailHandlerContext,
                                UrlListHandlerContext urlListHandlerContext,
                                UrlRulerService urlRulerService,
                                DealServiceImpl dealInterfaceService,
                                UrlConfigService urlConfigService,
                                RequestDefaultConfig requestDefaultConfig,
                                NewsService newsService,
                                NewsWeChatService newsWeChatService,
                                RepeatService repeatService) {
        this.commentHandlerContext = commentHandlerContext;
        this.processorService = processorService;
        this.urlDetailHandlerContext = urlDetailHandlerContext;
        this.urlListHandlerContext = urlListHandlerContext;
        this.urlRulerService = urlRulerService;
        this.dealInterfaceService = dealInterfaceService;
        this.urlConfigService = urlConfigService;
        this.requestDefaultConfig = requestDefaultConfig;
        this.newsService = newsService;
        this.newsWeChatService = newsWeChatService;
        this.repeatService = repeatService;
    }

    /**
     * Returns how many rows were handed to addSimHash. A blank table name returns 0 at once, and
     * any name other than "news" or "wechat" also yields 0 because newsList stays null. A null
     * amount defaults to -7, which is passed unchanged to the modify-time lookup; each row's
     * modify_time is parsed with the pattern yyyyMMdd.
     */
    @Override
    public Integer initSimHash(String tableName, Integer amount) {
        if (StringUtils.isBlank(tableName)) {
            return 0;
        }
        if (null == amount) {
            amount = -7;
        }
        List<Map<String, String>> newsList = null;
        if ("news".equals(tableName)) {
            newsList = newsService.findNewsByModifyTime(amount);
        } else if ("wechat".equals(tableName)) {
            newsList = newsWeChatService.findNewsByModifyTime(amount);
        }
        int i = 0;
        if (CollectionUtils.isNotEmpty(newsList)) {
            for (Map<String, String> news : newsList) {
                repeatService.addSimHash(news.get("url"),
                        news.get("title"),
                        news.get("content"),
                        DateUtils.convertStringToDate(news.get("modify_time"), "yyyyMMdd"));
                i++;
            }
        }
        return i;
    }

    /**
     * 解析html
     */
    @Override
    public RulerTestVo analyseHtml(RulerTestDto rulerTestDto) {
        // A null request, or any failure while downloading, yields null rather than a RulerTestVo;
        // problems found while dealing are mostly reported through errorMsg instead.
        if (null == rulerTestDto) {
            return null;
        }
        // 模拟下载
        DealDto dealDto = simulationDownload(rulerTestDto);
        if (null == dealDto) {
            return null;
        }
        // 模拟处理
        return simulationDeal(rulerTestDto, dealDto);
    }

    /**
     * Returns null, after logging, when the URL is blank, no config matches the serial number and
     * origin URL, or the fetched content is blank.
     */
    private DealDto simulationDownload(RulerTestDto rulerTestDto) {
        if (StringUtils.isBlank(rulerTestDto.getUrl())) {
            log.error("ruler test :the url config is blank");
            return null;
        }
        DownloadDto downloadDto = getDownloadDto(rulerTestDto);
        if (downloadDto == null) {
            log.error("ruler test :the downloadDto is null");
            return null;
        }
        // The referer becomes the target URL itself, replacing the referer copied from the config
        // in convert; this happens before createHeaderList receives downloadDto.
        downloadDto.setReferer(downloadDto.getProcessorParameter().getUrl());

        String url = downloadDto.getProcessorParameter().getUrl();
        List<Header> headerList = HeaderUtils.createHeaderList(downloadDto, requestDefaultConfig);
        DownloadModel downloadModel = DownloadModel.builder()
                .url(url)
                .headers(HeaderUtils.headerListToArray(headerList))
                .build();
        // When the config gives no charset, the DownloadModel keeps whatever charset its builder
        // defaults to; an unsupported name makes Charset.forName throw.
        if (StringUtils.isNotBlank(downloadDto.getCharset())) {
            downloadModel.setCharset(Charset.forName(downloadDto.getCharset()));
        }
        String content = HttpClientUtils.doGet(downloadModel, requestDefaultConfig);
        if (StringUtils.isBlank(content)) {
            log.error("ruler test :the content is null");
            return null;
        }
        // Only logs a warning when the page contains the verification-code text; processing
        // carries on with that content.
        if (content.contains("验证码")) {
            log.warn("代理下载仍然需要验证码");
        }
        // Must run before coverToDealDto, which copies this same ProcessorParameter, so any video
        // JSON added here reaches the handlers.
        postProcess(downloadDto, content);

        return coverToDealDto(downloadDto, content);
    }

    /**
     * Replaces each newline, tab and carriage return with one space, so "a\r\nb" becomes "a  b"
     * with two spaces; the line structure of the page is lost before rules run.
     */
    private DealDto coverToDealDto(DownloadDto downloadDto, String content) {
        DealDto dealDto = new DealDto();
        dealDto.setPageInfo(content.replaceAll("[\n\t\r]", " "));
        dealDto.setProcessorParameter(downloadDto.getProcessorParameter());
        return dealDto;
    }

    /**
     * Reloads the config and fails with an error message when it is missing or has no ruler site.
     * It then dispatches on the requested UrlTypeEnum; the three type checks are separate ifs, but
     * only the matching one runs. Ruler type 2 is read for detail, 1 for list and 3 for comment.
     */
    private RulerTestVo simulationDeal(RulerTestDto rulerTestDto, DealDto dealDto) {
        RulerTestVo rulerTestVo = new RulerTestVo();
        ProcessorParameter processorParameter = dealDto.getProcessorParameter();
        String htmlInfo = dealDto.getPageInfo();
        UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(
                processorParameter.getSerialNum(),
                processorParameter.getOriginUrl());
        if (null == urlConfig || StringUtils.isBlank(urlConfig.getRulerSite())) {
            rulerTestVo.setErrorMsg("urlConfig为空");
            return rulerTestVo;
        }
        // Fills the processor from the config only when the download step left it null;
        // ProcessorEnum.valueOf throws if the stored type names no constant.
        if (null == processorParameter.getProcessorEnum()) {
            processorParameter.setProcessorEnum(ProcessorEnum.valueOf(urlConfig.getProcessorType()));
        }
        // 初始化不支持的处理器类型
        Set<ProcessorEnum> unSupportType = initUnSupportProcessor();
        // The set is rebuilt on every call; a processor in it, such as LIEQI, returns an error
        // message naming that constant.
        if (unSupportType.contains(processorParameter.getProcessorEnum())) {
            rulerTestVo.setErrorMsg("不支持的处理器类型：" + processorParameter.getProcessorEnum().name());
            return rulerTestVo;
        }

        if (UrlTypeEnum.URL_DETAIL.equals(rulerTestDto.getType())) {
            Map<String, UrlRuler> rulerMap = null;
            // WECHAT reads rules by the origin URL, WECHATACCOUNT and WECHATNEWS by the config's
            // ruler site, and every other processor by the page URL itself.
            if (ProcessorEnum.WECHAT.equals(processorParameter.getProcessorEnum())) {
                // 微信正文，通过原始链接
                rulerMap = urlRulerService.getRulerByUrl(processorParameter.getOriginUrl(), (short) 2);
            } else if (ProcessorEnum.WECHATACCOUNT.equals(processorParameter.getProcessorEnum()) ||
                    ProcessorEnum.WECHATNEWS.equals(processorParameter.getProcessorEnum())) {
                rulerMap = urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), (short) 2);
            } else {
                // 详情页面
                rulerMap = urlRulerService.getRulerByUrl(processorParameter.getUrl(), (short) 2);
            }
            if (null == rulerMap || rulerMap.isEmpty()) {
                rulerTestVo.setErrorMsg("ruler为空");
                return rulerTestVo;
            }

            // The detail handler is chosen by the processor's enum name and receives the flattened
            // page, the rules and the config.
            Object contentObject = urlDetailHandlerContext.getInstance(processorParameter.getProcessorEnum().name())
                    .dealContent(dealDto.getProcessorParameter(), dealDto.getPageInfo(), rulerMap, urlConfig);
            if (null == contentObject) {
                rulerTestVo.setErrorMsg("返回内容为空");
                return rulerTestVo;
            } else {
                // The duplicate check runs only when the handler returned a Map whose title and
                // content are both non-blank; the values are trimmed before comparison.
                if ((contentObject instanceof Map)) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> content = (Map<String, String>) contentObject;
                    if (content.containsKey("title") && StringUtils.isNotBlank(content.get("title")) &&
                            content.containsKey("content") && StringUtils.isNotBlank(
                            content.get("content"))) {
                        Map<String, String> simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(),
                                content.get("title").trim(),
                                content.get("content").trim());
                        // An empty or null sim-hash result marks the article as already existing;
                        // otherwise exists is left as it was.
                        if (null == simHashMap || simHashMap.isEmpty()) {
                            rulerTestVo.setExists(true);
                        }
                    }
                }
            }
            // The handler's output is returned as-is, whether or not it was a Map.
            rulerTestVo.setResult(contentObject);
        }
        // Unlike the other branches, missing list rules return null rather than a RulerTestVo
        // carrying an error message.
        if (UrlTypeEnum.URL_LIST.equals(rulerTestDto.getType())) {
            Map<String, UrlRuler> rulerMap = urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), (short) 1);
            if (null == rulerMap || rulerMap.isEmpty()) {
                log.error("ruler test :the url config is blank");
                return null;
            }
            // The list handler is picked by processor name and passed to parseUrl together with a
            // ProcessorDto that carries only the DealDto.
            UrlListService urlListService = urlListHandlerContext.getInstance(dealDto.getProcessorParameter().getProcessorEnum().name());
            ProcessorDto processorDto = new ProcessorDto();
            processorDto.setDealDto(dealDto);
            Object result = dealInterfaceService.parseUrl(rulerMap, urlListService, processorDto);
            rulerTestVo.setResult(result);
        }
        if (UrlTypeEnum.URL_COMMENT.equals(rulerTestDto.getType())) {
            Long id = 0L;

            // getRulerMapBySite reloads the config and, as a side effect, fills the persistence
            // type if it is still null.
            Map<String, UrlRuler> rulerMap = getRulerMapBySite(processorParameter, (short) 3);
            String msg = "";
            if (null != rulerMap && !rulerMap.isEmpty()) {
                if (null == id) {
                    Object idStr = StringHelps.getFromJsonObject(processorParameter.getJsonObject(), "comment_news_id");
                    if (null == idStr) {
                        msg = "[deal comment]the id is null";
                    } else {
                        id = Long.valueOf(String.valueOf(idStr));
                    }
                }
                // A comment_html rule first narrows the page to the comment fragment, and the
                // blank check below applies to that narrowed text.
                if (null != rulerMap.get("comment_html")) {
                    htmlInfo = AnalyzeUtils.parseHtmlStr(htmlInfo, rulerMap.get("comment_html"));
                }
                if (StringUtils.isBlank(htmlInfo)) {
                    msg = "[deal comment]the htmlInfo is null";
                }
            } else {
                msg = "[deal comment]the ruler is null";
            }
            // Later assignments overwrite msg, so rules that are present but produce a blank
            // fragment report the htmlInfo message; a blank msg means parsing goes ahead.
            if (StringUtils.isNotBlank(msg)) {
                rulerTestVo.setErrorMsg(msg);
                return rulerTestVo;
            }
            // The comment handler is looked up by page URL, not by processor type; when none
            // matches, the error names both the URL and the serial number.
            CommentService commentService = commentHandlerContext.getInstance(processorParameter.getUrl());
            if (null == commentService) {
                rulerTestVo.setErrorMsg("[deal comment]processor is null,the url is " + processorParameter.getUrl() + ",the serial_num is " + processorParameter.getSerialNum());
                return rulerTestVo;
            }
            Object object = commentService.parseComment(processorParameter, htmlInfo, id, rulerMap);
            rulerTestVo.setResult(object);
        }
        return rulerTestVo;
    }

    // 初始化不支持的处理器类型
    private Set<ProcessorEnum> initUnSupportProcessor() {
        Set<ProcessorEnum> unSupportType = new HashSet<>();
        unSupportType.add(ProcessorEnum.DATAOKE);
        unSupportType.add(ProcessorEnum.WECHATACCOUNT);
        unSupportType.add(ProcessorEnum.LIEQI);
        unSupportType.add(ProcessorEnum.YOUMEI);
        return unSupportType;
    }

    /**
     * Returns null when no config matches; otherwise returns the rules of the given type for the
     * config's ruler site.
     */
    private Map<String, UrlRuler> getRulerMapBySite(ProcessorParameter processorParameter, Short type) {
        UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(processorParameter.getSerialNum(),
                processorParameter.getOriginUrl());
        if (null == urlConfig) {
            return null;
        }
        if (null == processorParameter.getPersistenceEnum()) {
            processorParameter.setPersistenceEnum(PersistenceEnum.valueOf(urlConfig.getPersistenceType()));
        }
        return urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), type);
    }

    /**
     * Logs and returns null when no config matches the request's serial number and origin URL.
     */
    private DownloadDto getDownloadDto(RulerTestDto rulerTestDto) {
        UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(rulerTestDto.getSerialNum(),
                rulerTestDto.getOriginUrl());
        if (null == urlConfig) {
            log.error("ruler test :the url config is null");
            return null;
        }
        return convert(rulerTestDto, urlConfig);
    }

    /**
     * Copies the request's URL, serial number, type and JSON into a fresh ProcessorParameter and
     * takes everything else from the config. Blank processor or persistence types become null,
     * while a non-blank name with no matching constant makes valueOf throw.
     */
    private DownloadDto convert(RulerTestDto rulerTestDto, UrlConfig urlConfig) {
        DownloadDto downloadDto = new DownloadDto();
        downloadDto.setProcessorParameter(new ProcessorParameter());
        downloadDto.getProcessorParameter().setUrl(rulerTestDto.getUrl());
        downloadDto.getProcessorParameter().setSerialNum(rulerTestDto.getSerialNum());
        downloadDto.getProcessorParameter().setType(rulerTestDto.getType());
        downloadDto.getProcessorParameter().setJsonObject(rulerTestDto.getJsonObject());
        downloadDto.getProcessorParameter().setProcessorEnum(StringUtils.isBlank(urlConfig.getProcessorType()) ?
                null :
                ProcessorEnum.valueOf(urlConfig.getProcessorType()));
        downloadDto.getProcessorParameter().setPersistenceEnum(StringUtils.isBlank(urlConfig.getPersistenceType()) ?
                null :
                PersistenceEnum.valueOf(urlConfig.getPersistenceType()));
        // Blank user agent, cookie and referer become empty strings, so later steps never see null
        // for these three.
        downloadDto.setUserAgent(StringUtils.isBlank(urlConfig.getUserAgent()) ? "" : urlConfig.getUserAgent());
        downloadDto.setCookie(StringUtils.isBlank(urlConfig.getCookie()) ? "" : urlConfig.getCookie());
        downloadDto.setReferer(StringUtils.isBlank(urlConfig.getReferer()) ? "" : urlConfig.getReferer());
        downloadDto.getProcessorParameter().setOriginUrl(StringUtils.isBlank(urlConfig.getUrl()) ?
                "" :
                urlConfig.getUrl());
        // Copied unchanged, so it may be null or blank; simulationDownload applies it only when it
        // is not blank.
        downloadDto.setCharset(urlConfig.getCharset());
        return downloadDto;
    }

    private void postProcess(DownloadDto downloadDto, String content) {
        /**
         * 对下载后的结果进行处理
         */
        if (downloadDto.getProcessorParameter().getProcessorEnum().equals(ProcessorEnum.WECHAT)) {
            /**
             * 获取链接中的视频信息，并补充到json对象
             */
            String videoUrlPrefix = "https://h5vv.video.qq.com/getinfo?otype=json&vids=";
            // Each video id is placed between this prefix and suffix to form one info request, and
            // its response is read as UTF-8.
            String videoUrlSuffix = "&callback=zxt&platform=11001";
            Charset charset = StandardCharsets.UTF_8;
            // Only detail pages are enriched; WECHAT list or comment pages pass through unchanged.
            if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_DETAIL)) {
                JSONObject videoObject = new JSONObject();
                String jsonObjectStr = downloadDto.getProcessorParameter().getJsonObject();
                // Collects capture group 1, the data-src value, of every iframe in the page; no
                // iframes gives an empty list and an empty video object.
                List<String> videoSrcList = processorService.regex(content, "<iframe.*?data-src=\"(.*?)\".*?</iframe>", "1");
                videoSrcList.forEach(videoSrc -> {
                    // HTML entities are decoded before reading the query, so "&amp;vid=x" becomes
                    // "&vid=x" and the vid parameter can be found.
                    String vid = UrlHelps.getUrlParam(StringEscapeUtils.unescapeHtml4(videoSrc), "vid");
                    if (StringUtils.isBlank(vid)) {
                        return;
                    }
                    DownloadModel downloadModel = DownloadModel.builder()
                            .url(videoUrlPrefix + vid + videoUrlSuffix)
                            .charset(charset)
                            .build();
                    // The info request goes through the proxied GET with a new default
                    // RequestDefaultConfig; a blank response leaves that vid out.
                    String videoContent = HttpClientUtils.doProxyGet(downloadModel, new RequestDefaultConfig());
                    if (StringUtils.isBlank(videoContent)) {
                        return;
                    }
                    // Keys are vids, so two iframes with the same vid leave a single entry holding
                    // the later response.
                    videoObject.put(vid, videoContent);
                });
                // The "video" key is written even when nothing was found, in which case its value
                // is the empty object "{}".
                downloadDto.getProcessorParameter()
                        .setJsonObject(StringHelps.updateJsonObject(jsonObjectStr,
                                "video",
                                videoObject.toJSONString()));
            }
        }
    }
}
