/*
 * Drives a date-bounded search over accounts and filters out articles that are already stored. On
 * the trigger page, dealListUrl reads region codes from a Redis set and loads the matching
 * accounts. It then pushes one search URL per usable account covering the last two days, tagging
 * the shared parameter's JSON with that account's data. dealNextUrl reads a result count and, on a
 * page URL without a page number, queues the remaining page URLs. dealDetailUrl pairs each article
 * link with the account name and title parsed by two site rulers. It keeps only links with no
 * stored record, a record in status 2, or a forced download.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.constant.WechatConstant;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.service.NewsWeChatService;
import com.zennerix.spider.deal.dal.service.UrlConfigService;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.NewsWechat;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.utils.DateUtils;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * 微信列表页url解析
 *
 *
 */
@Service("WECHAT_LIST")
public class WeChatUrlListServiceImpl implements UrlListService{
    private Logger logger = LoggerFactory.getLogger(WeChatUrlListServiceImpl.class);
    @Autowired
    private WeChatAccountService weChatAccountService;
    @Autowired
    private NewsWeChatService newsWechatService;
    @Autowired
    private UrlConfigService urlConfigService;
    @Autowired
    private UrlRulerService urlRulerService;
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private TaskIntegration taskIntegration;
    @Autowired
    private RedisClient redisClient;
    /**
     * Always returns null, because extra pages go to the queue. Unlike the other methods here, the
     * serial-number check compares the untrimmed page.
     */
    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        if(processorParameter.getSerialNum().equals(pageInfo)){
            return  null;
        }
        String content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
        if( StringUtils.isBlank(content) ){
            return null;
        }
        // The parsed count becomes pages of ten, rounded up. For 23, (23+9)/10 = 3, so pages 2 and
        // 3 are queued; for 10 the result is 1 and nothing is queued. A non-numeric count makes
        // Integer.valueOf throw NumberFormatException.
        int totalPage = ((Integer.valueOf(content) + 9) / 10);
        if( totalPage <= 1 ){
            return null;
        }
        // Only a URL without a page parameter fans out, so the page URLs queued here do not queue
        // further pages when they are processed.
        if( !processorParameter.getUrl().contains("&page=") ){

            List<String> listUrls = Lists.newArrayList();
            for (int i = 2; i < totalPage + 1; i++) {
                listUrls.add(processorParameter.getUrl() + "&page=" + i);
            }
            taskIntegration.pushQueueList(listUrls, processorParameter, false, false);
        }
        return null;
    }

    /**
     * The check is inverted: only the trigger page goes on, and every other page returns null.
     */
    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        if(!processorParameter.getSerialNum().equals(pageInfo)){
            return  null;
        }
        // Region codes come from a Redis set, and the accounts loaded for them make up the whole
        // fan-out.
        Set<String> regionCodes = redisClient.smembers(WaistcoatKeyConstant.getWeChatAccountKey());
        List<WeChatAccount> weChatAccounts = weChatAccountService.findAccountsByRegionCodes(new ArrayList<>(regionCodes));
        if( CollectionUtils.isEmpty(weChatAccounts) ){
            logger.warn("【微信处理列表url】:符合条件的公众号数量为0个");
            return null;
        }
        String prefixUrl = "http://weixin.sogou.com/weixin?type=2&ie=utf8&tsn=5";
        //从两天前到今天的内容
        String startDate = DateUtils.getDateFromToday(-2, "yyyy-MM-dd");
        String endDate = DateUtils.getDateFromToday(0, "yyyy-MM-dd");

        List<String> listUrls = Lists.newArrayList();
        for (WeChatAccount weChatAccount : weChatAccounts) {

            // An account is skipped if its account string, region code or mothId is blank, since
            // each of these goes into the URL or the JSON.
            if(StringUtils.isBlank(weChatAccount.getAccount()) || StringUtils.isBlank(weChatAccount.getRegionCode()) ||
                    StringUtils.isBlank(weChatAccount.getMothId())){
                continue;
            }
            //按公众号账号和日期范围拼接搜索url
            listUrls.add(prefixUrl+"&query="+weChatAccount.getAccount()+"&wxid="+weChatAccount.getMothId()+"&usip="
                +weChatAccount.getAccount()+"&ft="+startDate+"&et="+endDate);
            //地区Code
            String jsonObject = StringHelps.updateJsonObject(processorParameter.getJsonObject(),
                    "region_code", weChatAccount.getRegionCode());
            // A blank channel is stored as an empty string.
            String channel = StringUtils.isBlank(weChatAccount.getChannel()) ? "" : weChatAccount.getChannel();
            jsonObject = StringHelps.updateJsonObject(jsonObject, "channel",   channel);
            jsonObject = StringHelps.updateJsonObject(jsonObject, "id",   weChatAccount.getId());
            jsonObject = StringHelps.updateJsonObject(jsonObject, "weChat_name",   weChatAccount.getName());
            jsonObject = StringHelps.updateJsonObject(jsonObject, "weChat_account",   weChatAccount.getAccount());
            // The parameter is shared, so each iteration's JSON starts from the previous account's
            // JSON and sets the same keys again before the push.
            processorParameter.setJsonObject(jsonObject);
            // 将列表推送到任务中心
            taskIntegration.pushQueueList(listUrls, processorParameter, false, false);
            // The list is reused across iterations and cleared after every push, so each push
            // carries exactly one URL.
            listUrls.clear();
        }
        return null;
    }

    /**
     * Returns null for a missing DTO or parameter, a blank ruler, the trigger page, no links or
     * misaligned lists. Otherwise it returns a list of cleaned links, which may be empty.
     */
    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {

        if( null == processorDto || null == processorDto.getDealDto() ||
                null == processorDto.getDealDto().getProcessorParameter() ){
            return null;
        }

       //规则
        if( StringUtils.isBlank(urlRuler.getRuler()) ){
            return null;
        }
        ProcessorParameter processorParameter = processorDto.getDealDto().getProcessorParameter();
        if(processorParameter.getSerialNum().equals(processorDto.getDealDto().getPageInfo())){
            return  null;
        }

        Long start = System.currentTimeMillis();
        List<String> detailUrls = AnalyzeUtils.parseHtmlList(processorDto.getDealDto().getPageInfo(), urlRuler);
        //判断详情url是否为空
        if( CollectionUtils.isEmpty(detailUrls) ){
            logger.warn("【微信处理详情url】:获取详情url列表为空,the url is {}",processorParameter.getUrl());
            return null;
        }
        //获取处理该列表的配置
        UrlConfig urlConfig = urlConfigService.getConfigBySerialNum(processorParameter.getSerialNum(), processorParameter.getOriginUrl());
        if( null == urlConfig || StringUtils.isBlank(urlConfig.getRulerSite())
                ){
            // A missing config or a blank ruler site throws BaseRunException instead of returning
            // null. An empty ruler map for that site and type 1 does the same.
            throw new BaseRunException("the url config is null");
        }
        Map<String, UrlRuler> rulerMap = urlRulerService.getMapRulerBySiteType(urlConfig.getRulerSite(), (short) 1);
        if( null == rulerMap || rulerMap.isEmpty() ){
            throw new BaseRunException("the ruler is null");
        }
        // Two rulers are looked up by fixed keys in the site's map, to parse account names and
        // article titles from the same page.
        UrlRuler pnNameRuler = rulerMap.get("url_details_wechat_pm_name");
        UrlRuler articleTitleRuler = rulerMap.get("url_details_article_title");

        List<String> weChatPmNames = AnalyzeUtils.parseHtmlList(processorDto.getDealDto().getPageInfo(), pnNameRuler);
        List<String> articleTitles = AnalyzeUtils.parseHtmlList(processorDto.getDealDto().getPageInfo(), articleTitleRuler);

        //判断规则是否规范
        if( detailUrls.size() != weChatPmNames.size() || detailUrls.size() != articleTitles.size() ){
            // The three lists are paired by index, so any length mismatch drops the whole page
            // rather than pair a link with another article's title.
            return null;
        }

        //排除已存在的文章
        List<String> validUrls = Lists.newArrayList();
        for (int i = 0; i < detailUrls.size(); i++) {

            String weChatPmName = urlRulerProcessor.conditionValue(weChatPmNames.get(i), pnNameRuler,
                    processorParameter.getUrl());
            String title = urlRulerProcessor.conditionValue(articleTitles.get(i), articleTitleRuler,
                    processorParameter.getUrl());
            // A blank account name falls back to a constant default so the lookup still runs.
            weChatPmName =  StringUtils.isBlank(weChatPmName) ? WechatConstant.DEFAULT_WECHAT_PM_NAME : weChatPmName;
            NewsWechat newsWechat = newsWechatService.findByPmTitle(weChatPmName,title);

            // An existing record in status 2, or a forced download on the DTO, lets a stored
            // article be fetched again.
            if( null == newsWechat || 2 == newsWechat.getStatus() ||
                    processorDto.getForcedDownload() ){
                validUrls.add(StringHelp.clearUrl(detailUrls.get(i)));
            }


        }


        // The elapsed time covers parsing, the config and ruler lookups, and one findByPmTitle
        // call per link.
        logger.info("【解析微信详情url结束】 --> serialNum:{},url:{},origin url:{},spend time {}ms",
                processorParameter.getSerialNum(),processorParameter.getUrl(),processorParameter.getOriginUrl(),
                (System.currentTimeMillis()-start));
        return validUrls;
    }
}
