/*
 * Fans a crawl task out over the stored accounts, then walks each account's article list. On the
 * trigger page, whose trimmed body equals the serial number, dealListUrl loads all accounts and
 * pushes one URL per account, built from the origin URL plus the account id. It writes the region
 * code, name and account into the shared parameter's JSON. dealNextUrl pushes the unescaped
 * next-page link to the queue itself instead of returning it, and dealDetailUrl returns the
 * cleaned article links found by the ruler. Both of these flag pages that carry the verification
 * image marker through the monitor log.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 地方公众号新闻实现类列表实现类
 *
 */
@Deprecated
@Service("WECHATNEWS_LIST")
public class WeChatNewsUrlListServiceImpl implements UrlListService {

    private final Logger LOG = LoggerFactory.getLogger(WeChatNewsUrlListServiceImpl.class);
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private WeChatAccountService accountService;
    @Autowired
    private TaskIntegration taskIntegration;

    /**
     * Always returns null: the trigger page is skipped, and a next link that is found is queued
     * directly.
     */
    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {

        if (pageInfo.trim().equals(processorParameter.getSerialNum())) {
            return null;
        }
        String nextUrl = "";
        // 规则不为空时，解析下一页链接
        if (null != urlRuler) {
            nextUrl = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
            nextUrl = urlRulerProcessor.conditionValue(nextUrl, urlRuler, processorParameter.getUrl());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("【地方公众号新闻】公众号链接：{},url为：{}", nextUrl, processorParameter.getUrl());
        }
        // The extracted link still holds HTML entities, so "&amp;page=2" becomes "&page=2" after
        // unescaping. This push passes true as its last flag, unlike the list pushes.
        List<String> nextUrls = Lists.newArrayList();
        if (StringUtils.isNotBlank(nextUrl)) {
            // 下一页链接为html转义格式，反转义后访问
            nextUrls.add(StringEscapeUtils.unescapeHtml(nextUrl));

            // 将列表推送到任务中心
            taskIntegration.pushQueueList(nextUrls, processorParameter, false, true);
        } else if (pageInfo != null && pageInfo.contains("<img id=\"verify_img\" />")) {
            // When there is no next link and the page shows the verification image, a verification
            // failure is logged to the monitor channel. The method still returns null.
            LOG.warn(MonitorConstant.MONITOR, "页面包含验证码: {}",
                    MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_VERIFY_ERROR, null));
        }

        return null;

    }

    /**
     * Only the trigger page does any work; any other page returns null at once without parsing.
     */
    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        long start = System.currentTimeMillis();
        if (pageInfo.trim().equals(processorParameter.getSerialNum())) {
            try {
                //获取公众号列表
                List<WeChatAccount> accountList = accountService.findAccounts();
                if (null == accountList || accountList.size() == 0) {

                    LOG.warn(
                            "【地方公众号新闻】获取公众号账号为空，serialNum is {},", processorParameter.getSerialNum());
                    return null;
                }

                // Each account's JSON is built from the one stored in the previous iteration,
                // because the shared parameter is updated in place before every push.
                for (WeChatAccount account : accountList) {
                    List<String> listUrl = Lists.newArrayList();

                    // 设置公众号账号
                    // 设置参数： 地区编码、公众号账号、公众号名称
                    //公众号为空，不处理
                    if (StringUtils.isBlank(account.getAccount())) {
                        // Accounts with a blank account string are skipped; otherwise they would
                        // produce the bare origin URL.
                        LOG.warn("【地方公众号新闻】公众号账号为空，id is {},name is {}", account.getId(), account.getName());
                        continue;
                    }
                    listUrl.add(processorParameter.getOriginUrl() + account.getAccount());
                    String jsonObject = StringHelps.updateJsonObject(processorParameter.getJsonObject(),
                            "region_code", account.getRegionCode());
                    jsonObject = StringHelps.updateJsonObject(jsonObject,
                            "weChat_name", account.getName());
                    jsonObject = StringHelps.updateJsonObject(jsonObject,
                            "weChat_account", account.getAccount());

                    processorParameter.setJsonObject(jsonObject);

                    // 将列表推送到任务中心
                    taskIntegration.pushQueueList(listUrl, processorParameter, false, false);
                    listUrl.clear();
                    listUrl = null;
                }
                // The logged count is of all loaded accounts, including the skipped ones.
                LOG.info("【地方公众号新闻】流水号serialNum is {},公众号个数 {}，耗时 {} ms", processorParameter.getSerialNum(),
                        accountList.size(), (System.currentTimeMillis() - start));

            } catch (Exception e) {
                // Any exception stops the remaining accounts, but pushes already made stay queued,
                // and the caller still gets null.
                LOG.error("【地方公众号新闻】获取公众号账号出错，serialNum is {},", processorParameter.getSerialNum(), e);
            }

        }
        return null;
    }

    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {

        // The trigger page carries no article links.
        if (processorDto.getDealDto().getPageInfo().trim()
                .equals(processorDto.getDealDto().getProcessorParameter().getSerialNum())) {
            return null;
        }
        List<String> detailUrlList = Lists.newArrayList();
        List<String> detailUrl = AnalyzeUtils.parseHtmlList(processorDto.getDealDto().getPageInfo(), urlRuler);
        if (null != detailUrl && detailUrl.size() != 0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("【地方公众号新闻】url：{},detaoUrl：{} 个",
                        processorDto.getDealDto().getProcessorParameter().getUrl(), detailUrl.size());
            }
            for (String detail : detailUrl) {
                // Each raw link is resolved against the current URL by the ruler's conditions,
                // then cleaned before being returned.
                detail = urlRulerProcessor.conditionValue(detail, urlRuler,
                        processorDto.getDealDto().getProcessorParameter().getUrl());
                // 清理详情url
                detail = StringHelp.clearUrl(detail);
                detailUrlList.add(detail);
            }

            return detailUrlList;
        } else {
            // An empty parse returns null, not an empty list, after the same verification-image
            // check that dealNextUrl makes.
            LOG.warn("【地方公众号新闻】detailUrl is null,the parameter is {},ruler:{}",
                    processorDto.getDealDto().getProcessorParameter(), urlRuler.getRuler());
            if (processorDto.getDealDto().getPageInfo() != null
                    && processorDto.getDealDto().getPageInfo().contains("<img id=\"verify_img\" />")) {
                LOG.warn(MonitorConstant.MONITOR, "页面包含验证码: {}", MonitorHelper
                        .ofFailLog("DEAL_PROGRESS", processorDto.getDealDto().getProcessorParameter(), ErrorEnum.DEAL_VERIFY_ERROR, null));
            }
        }
        return null;
    }

}
