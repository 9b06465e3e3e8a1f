/*
 * Extracts URLs from a fetched HTML page using a UrlRuler: the next-page link, the list-page
 * links, and detail links filtered by a renewal lookup in a persistence store. Each extracted
 * value passes through urlRulerProcessor.conditionValue, with the current page URL as context, and
 * then StringHelp.clearUrl before it is returned. For detail links, the PersistenceService is
 * chosen by the parameter's persistence enum name, and its renewal answer decides which URLs
 * survive and whether the ProcessorDto is flagged for forced download. Every method logs its
 * elapsed milliseconds.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.ProcessorServiceFactory;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named HTML_LIST.
 */
@Service("HTML_LIST")
public class HtmlUrlListServiceImpl implements UrlListService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlUrlListServiceImpl.class);

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private ProcessorServiceFactory processorServiceFactory;

    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        Long start = System.currentTimeMillis();
        String nextUrl = "";
        if (null != urlRuler) {
            nextUrl = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
            nextUrl = urlRulerProcessor.conditionValue(nextUrl, urlRuler, processorParameter.getUrl());
        }
        // 解析结果为空且nextPagePara有规则的，规则解析nextPagePara值
        if (null != urlRuler && StringUtils.isBlank(nextUrl) && StringUtils.isNotBlank(urlRuler.getNextPagePara())) {
            // Fallback for when the page yields no link: the current page URL itself is fed to
            // conditionValue, so the next URL is derived from it rather than from page content.
            nextUrl = urlRulerProcessor.conditionValue(processorParameter.getUrl(), urlRuler, processorParameter.getUrl());
        }

        List<String> nextUrls = Lists.newArrayList();
        // A blank result leaves the list empty, so callers see zero next pages instead of an
        // empty-string URL.
        if (StringUtils.isNotBlank(nextUrl)) {
            nextUrls.add(StringHelp.clearUrl(nextUrl));
        }
        LOGGER.info("【正则解析下一页url】结束 --> serialNum:{},current url:{},origin url:{},next url:{},spend time {}ms",
                processorParameter.getSerialNum(), processorParameter.getUrl(), processorParameter.getOriginUrl(),
                nextUrls.toString(), System.currentTimeMillis() - start);
        return nextUrls;
    }

    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        Long start = System.currentTimeMillis();
        // 如果配置了列表url规则,则解析列表url规则
        if (StringUtils.isNotBlank(urlRuler.getRuler())) {
            List<String> listUrl = AnalyzeUtils.parseHtmlList(pageInfo, urlRuler);
            List<String> urlList = Lists.newArrayList();
            if (null != listUrl && listUrl.size() != 0) {
                for (int i = 0; i < listUrl.size(); i++) {
                    // Keeps parse order and does not remove duplicates.
                    String url = urlRulerProcessor.conditionValue(listUrl.get(i), urlRuler, processorParameter.getUrl());
                    urlList.add(StringHelp.clearUrl(url));
                }
            }
            LOGGER.info("【正则解析url列表】 --> serialNum:{},url:{},origin url:{},list url size:{},spend time {}ms",
                    processorParameter.getSerialNum(),processorParameter.getUrl(), processorParameter.getOriginUrl(),
                    null == urlList ? null : urlList.size(), System.currentTimeMillis() - start);
            return urlList;
        }
        return null;
    }

    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {
        Long start = System.currentTimeMillis();

        // A missing dto, deal dto or processor parameter yields null, the same result as an
        // unconfigured ruler.
        if (null == processorDto || null == processorDto.getDealDto() || null == processorDto.getDealDto().getProcessorParameter()) {
            return null;
        }

        ProcessorParameter processorParameter = processorDto.getDealDto().getProcessorParameter();
        if (StringUtils.isNotBlank(urlRuler.getRuler())) {
            List<String> detailUrl = AnalyzeUtils.parseHtmlList(processorDto.getDealDto().getPageInfo(), urlRuler);
            if (null != detailUrl && detailUrl.size() != 0) {
                // getPersistenceEnum must be non-null here. If no service is found for its name,
                // every renewal stays null, so every URL is kept and a warning is logged for each.
                PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
                List<String> validUrls = Lists.newArrayList();
                for (String detail : detailUrl) {
                    detail = urlRulerProcessor.conditionValue(detail, urlRuler, processorParameter.getUrl());
                    detail = StringHelp.clearUrl(detail);
                    RenewalModel renewal = null;
                    if (null != persistenceService) {
                        renewal = persistenceService.isRenewal(detail);
                    }
                    // A null renewal is logged but not dropped; the next check keeps it.
                    if (null == renewal) {
                        LOGGER.warn("【正则解析详情url】存储器去重出错,url:{},PersistenceEnum:{},the parameter is {}",
                                detail, processorParameter.getPersistenceEnum(), processorParameter);
                    }
                    //status  为 null 或者 status为2的，为不需要过滤的数据，后续需要根据情况过滤
                    if (null == renewal || !renewal.getExist() || null == renewal.getStatus() || 2 == renewal.getStatus()) {
                        // Trace: exist=false is kept; exist=true with status 1 is dropped;
                        // exist=true with null status or status 2 is kept.
                        validUrls.add(detail);
                    }
                    if (null != renewal && null != renewal.getStatus() && 2 == renewal.getStatus()) {
                        // The flag applies to the whole dto once any URL has status 2, and is
                        // never cleared here.
                        processorDto.setForcedDownload(true);
                    }
                }
                LOGGER.info("【正则解析详情url】 --> serialNum:{},url:{},origin url:{},detail url size:{},spend time {}ms",
                        processorParameter.getSerialNum(),processorParameter.getUrl(), processorParameter.getOriginUrl(),
                        validUrls.size(), System.currentTimeMillis() - start);
                return validUrls;
            } else {
                LOGGER.warn("【正则解析详情url】detailUrl is empty,the parameter is {},ruler:{}", processorParameter, urlRuler.getRuler());
                // The full HTML is logged only at debug level to help diagnose a ruler that
                // matched nothing.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("html --> {}", processorDto.getDealDto().getPageInfo());
                }
                return null;
            }
        }
        // A blank ruler means no detail extraction was configured, so null is returned.
        return null;
    }
}
