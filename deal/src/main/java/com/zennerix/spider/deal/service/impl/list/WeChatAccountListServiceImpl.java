/*
 * Turns the pages of a crawl task into region-scoped account searches, and then into account
 * records. A page whose trimmed body equals the task serial number acts as the trigger. On that
 * page, dealListUrl pushes one query URL to the task queue for each level-3 division and stamps
 * the division's code and full name into the shared parameter's JSON. Any other page is split into
 * account items by the ruler, and each item goes straight to the processor service under a
 * detail-type parameter. dealNextUrl and dealDetailUrl each pull at most one follow-up URL from
 * the page through the ruler and its condition post-processing.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.dal.service.DivisionService;
import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.Division;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.ProcessorService;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 【公众号解析】公众号信息列表解析
 *
 */
@Service("WECHATACCOUNT_LIST")
public class WeChatAccountListServiceImpl implements UrlListService {
    private final Logger LOG = LoggerFactory.getLogger(WeChatAccountListServiceImpl.class);
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private ProcessorService processorService;
    @Autowired
    private DivisionService divisionService;
    @Autowired
    private TaskIntegration taskIntegration;

    /**
     * Returns a list of zero or one URL, never null. The ruler first extracts a candidate from the
     * page, and conditionValue post-processes it against the current URL. If that gives nothing
     * but the ruler defines a next-page parameter, the current URL itself goes through
     * conditionValue instead, so paging can come from the URL alone.
     */
    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {

        String nextUrl = "";
        if (null != urlRuler) {
            nextUrl = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
            nextUrl = urlRulerProcessor.conditionValue(nextUrl, urlRuler, processorParameter.getUrl());
        }
        if (StringUtils.isBlank(nextUrl) && null != urlRuler && StringUtils.isNotBlank(urlRuler.getNextPagePara())) {
            nextUrl = urlRulerProcessor.conditionValue(processorParameter.getUrl(),
                    urlRuler, processorParameter.getUrl());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("【公众号解析】nextUrl:{},url:{},ruler:{}",
                    nextUrl, processorParameter.getUrl(), null == urlRuler ? null : urlRuler.getRuler());
        }

        List<String> nextUrls = Lists.newArrayList();
        if (StringUtils.isNotBlank(nextUrl)) {
            nextUrls.add(nextUrl);
        }
        return nextUrls;

    }

    /*
     *<p> processorParameter.getUrl()  将地区code,name放在 jsonObject
     */
    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {

        // Trigger case, where the page body is only the serial number. Each division gets its own
        // push, so the shared parameter's JSON is rewritten before every push and keeps the last
        // division's values afterwards.
        if (pageInfo.trim().equals(processorParameter.getSerialNum())) {
            List<Division> divisions = divisionService.findByLevel(3);
            for (Division division : divisions) {
                List<String> listUrl = Lists.newArrayList();
                String url = processorParameter.getUrl() + "&query=";
                String name = division.getName();
                String fullName = division.getFullName();// 全名
                String code = division.getCode();
                //TODO 解析目前只需要区域名称，部分地市取fullName
                if (StringUtils.isBlank(name)) {
                    // A blank name skips the division, so no query URL is pushed for it.
                    LOG.warn("【公众号解析】区域名称为空,id is {},code is {}", division.getId(), division.getCode());
                    continue;
                } else if (name.length() > 2) {
                    // 区域名称为"市辖区"时，从全名中取出地市名称
                    if ("市辖区".equals(name)) {
                        // Replaces each stretch running from the start through the first "省" and
                        // on to the next "市" with the text between those two characters. The
                        // second pattern, anchored on "区" instead, is tried only when the first
                        // result still ends in "市".
                        name = fullName.replaceAll(".*?省(.*?)市", "$1");
                        // 全名中没有省时，按区截取地市名称
                        if (name.endsWith("市")) {
                            name = fullName.replaceAll(".*?区(.*?)市", "$1");
                        }
                    }
                    //去除区县市
                    else if (name.endsWith("区") || name.endsWith("县") || name.endsWith("市")) {
                        // Names longer than two characters lose a trailing 区, 县 or 市, so a
                        // three-character district name becomes its two-character stem. Names of
                        // two characters or fewer are queried unchanged.
                        name = name.substring(0, name.length() - 1);
                    }
                }
                //拼接地市查询url
                listUrl.add(url + name);
                // region_name carries the full name, not the shortened one used in the query
                // string.
                String jsonObject = StringHelps.updateJsonObject(processorParameter.getJsonObject(),
                        "region_code", code);
                jsonObject = StringHelps.updateJsonObject(jsonObject,
                        "region_name", fullName);

                processorParameter.setJsonObject(jsonObject);

                // Each push holds one URL, so each queued query is paired with the JSON of its own
                // division.
                taskIntegration.pushQueueList(listUrl, processorParameter, false, false);
                listUrl.clear();

                listUrl = null;
            }

        } else {

            //获取微信公众号列表
            List<String> weChatList = urlRulerProcessor.parseValue(pageInfo, urlRuler);
            //解析后的公众号列表为空，预警
            if (null == weChatList || weChatList.size() == 0) {

                // An empty parse logs a warning and returns null; the page body itself is logged
                // only at debug level.
                LOG.warn("【公众号解析】公众号解析列表为空。serialNum:{},url:{},ruler:{}",
                        processorParameter.getSerialNum(), processorParameter.getUrl(), urlRuler.getRuler());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【公众号解析】公众号解析列表为空页面详情,pageInfo:{}", pageInfo);
                }
                return null;
            }
            // Non-trigger page: one new detail-type parameter is built and shared by every item.
            // It copies the serial number, both URLs and the region JSON that was set when the
            // query was queued.
            ProcessorParameter procPara = new ProcessorParameter();
            procPara.setSerialNum(processorParameter.getSerialNum());
            procPara.setProcessorEnum(ProcessorEnum.WECHATACCOUNT);
            procPara.setPersistenceEnum(PersistenceEnum.WECHATACCOUNT);
            procPara.setType(UrlTypeEnum.URL_DETAIL);
            procPara.setUrl(processorParameter.getUrl());
            procPara.setOriginUrl(processorParameter.getOriginUrl());

            // 内容携带地区code
            procPara.setJsonObject(processorParameter.getJsonObject());

            // Items are processed one after another in page order. The caller gets null from both
            // branches.
            for (String weChatLi : weChatList) {
                DealDto dealDto = new DealDto();
                dealDto.setPageInfo(weChatLi);
                dealDto.setProcessorParameter(procPara);
                processorService.processor(dealDto);
            }

        }

        return null;
    }

    /**
     * Same single-URL extraction as dealNextUrl, but it reads the page stored in the DTO and has
     * no next-page fallback. It returns an empty list rather than null when nothing is found.
     */
    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {

        String monthCountUrl = "";
        if (null != urlRuler) {
            monthCountUrl = AnalyzeUtils.parseHtmlStr(processorDto.getDealDto().getPageInfo(), urlRuler);
            monthCountUrl = urlRulerProcessor.conditionValue(monthCountUrl, urlRuler,
                    processorDto.getDealDto().getProcessorParameter().getUrl());
        }

        List<String> detailUrls = Lists.newArrayList();
        if (StringUtils.isNotBlank(monthCountUrl)) {
            detailUrls.add(monthCountUrl);
        }
        return detailUrls;
    }

}
