/*
 * Handles pagination only. dealNextUrl extracts the next page link from the HTML with the ruler
 * and passes it through conditionValue. When that yields nothing but the ruler defines a next-page
 * parameter, the next URL is derived from the current request URL instead. The list and detail
 * steps return null, so this handler produces no list or detail URLs.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlRuler;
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
 * 梨视频
 */
@Service("PEARVIDEO_LIST")
public class PearVideoServiceImpl implements UrlListService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PearVideoServiceImpl.class);

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private ProcessorServiceFactory processorServiceFactory;
    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;

    /**
     * Returns at most one URL; an empty list, not null, means there is no next page.
     */
    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler)
    {
        Long start = System.currentTimeMillis();
        String nextUrl = "";
        if(null != urlRuler)
        {
            // Extraction and conditioning run only when a ruler is given; without one nextUrl
            // stays empty and the fallback below is skipped too.
            nextUrl = AnalyzeUtils.parseHtmlStr(pageInfo,urlRuler);
            nextUrl = urlRulerProcessor.conditionValue(nextUrl,urlRuler,"");
        }
        //如果没有拿到，但是配置了下一页的配置
        if(StringUtils.isBlank(nextUrl) && null != urlRuler && StringUtils.isNotBlank(urlRuler.getNextPagePara()))
        {
            // Fallback that passes the current URL to conditionValue both as the input and as the
            // fallback value.
            nextUrl = urlRulerProcessor.conditionValue(processorParameter.getUrl(),urlRuler,processorParameter.getUrl());
        }
        List<String> nextUrls = Lists.newArrayList();
        if(StringUtils.isNotBlank(nextUrl))
        {
            nextUrls.add(StringHelp.clearUrl(nextUrl));
        }
        LOGGER.info("【梨视频解析下一页】结束 --> serialNum:{},current url:{},origin url:{},next url:{},spend time {} ms",
                processorParameter.getSerialNum(),processorParameter.getUrl(),processorParameter.getOriginUrl(),nextUrl,
                (System.currentTimeMillis() - start));
        return nextUrls;
    }

    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler)
    {
        // No list URLs come from this handler; null is returned rather than an empty list.
        return null;
    }

    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {
        // No detail step here either; null is returned for every page.
        return null;
    }
}
