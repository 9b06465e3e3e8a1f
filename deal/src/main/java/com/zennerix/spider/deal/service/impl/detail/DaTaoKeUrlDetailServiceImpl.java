/*
 * Turns one crawled DaTaoKe page into persisted records and follow-up crawl tasks, choosing
 * between two modes by whether the task parameter's JSON carries an item_id. Without one, the page
 * is read as a list page: getDataokeListPageContent zips per-field selections into items, and each
 * item is persisted and its goods URL pushed as a new task tagged with its item_id. With one, the
 * page is read as a detail page: each ruler fills a field, sales are normalised, and the coupon
 * link is rebuilt before the record is persisted; when a coupon link is present, two more tasks
 * are pushed. The same ProcessorParameter is mutated and reused for every push, and every path
 * returns null.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.config.JsoupName;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dataoke.CouponVo;
import com.zennerix.spider.deal.model.dataoke.DaTaoKeListTo;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.ProcessorServiceFactory;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.DaTaoKeHelper;
import com.zennerix.spider.deal.utils.JsoupUtils;
import com.zennerix.spider.utils.UrlHelps;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("DATAOKE_DETAIL")
public class DaTaoKeUrlDetailServiceImpl implements UrlDetailService {

    private static final Logger LOG = LoggerFactory.getLogger(DaTaoKeUrlDetailServiceImpl.class);

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Autowired
    private ProcessorServiceFactory processorServiceFactory;

    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;

    @Autowired
    private TaskIntegration taskIntegration;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        // Only the rulers are used here; the map keys play no part.
        Collection<UrlRuler> rulerList = rulerMap.values();
        String itemId = "";
        // When the parameter holds no JSON, jsonObject stays null, itemId stays blank, and the
        // list-page branch is taken.
        JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
        if (Objects.nonNull(jsonObject)) {
            itemId = jsonObject.getString("item_id");
        }
        if (StringUtils.isBlank(itemId)) {
            List<DaTaoKeListTo> daTaoKeListTos = getDataokeListPageContent(pageInfo, rulerList);
            // An empty result also covers the case where field counts on the page disagree, so
            // nothing is persisted or pushed for that page.
            if (CollectionUtils.isEmpty(daTaoKeListTos)) {
                return null;
            }
            for (DaTaoKeListTo daTaoKeListTo : daTaoKeListTos) {
                Map<String, String> contentMap = Maps.newHashMap();
                contentMap.put("item_id", daTaoKeListTo.getItemId());
                contentMap.put("goods_url", daTaoKeListTo.getGoodsUrl());
                contentMap.put("category", urlConfig.getChannel());
                contentMap.put("goods_title", daTaoKeListTo.getGoodsTitle());
                contentMap.put("day_sales", daTaoKeListTo.getDaySales());
                contentMap.put("list_thumbnail", daTaoKeListTo.getListThumbnail());

                // The persistence handler is resolved per item by the parameter's persistence enum
                // name.
                PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());

                persistenceService.persist(contentMap, processorParameter);
                //详情页
                List<String> details = Lists.newArrayList();
                details.add(daTaoKeListTo.getGoodsUrl());
                // The shared parameter's JSON is overwritten before each push, so each detail task
                // carries only its own item_id, for example {"item_id":"123"}; a task that returns
                // here with that JSON takes the detail branch.
                processorParameter.setJsonObject(coverItemIdTojsonString(daTaoKeListTo.getItemId()));
                //参数需要itemId
                taskIntegration.pushDetailsList(details, processorParameter, true);

            }
            return null;
        } else {
            Map<String, String> contentMap = Maps.newHashMap();
            contentMap.put("item_id", itemId);
            for (UrlRuler urlRuler : rulerList) {
                // Keeps the text after the last "</br>", trimmed: "a</br>b</br> c " gives "c".
                // When the page is nothing but "</br>", split drops the trailing empty strings and
                // returns an empty array, so the length check skips the field.
                if (urlRuler.getKeyword().equals("recommend_words")) {
                    String[] shareContent = pageInfo.split("</br>");
                    if (shareContent.length > 0) {
                        contentMap.put("recommend_words", shareContent[shareContent.length - 1].trim());
                    }
                    continue;
                }
                if (urlRuler.getKeyword().equals("effective_start_time")) {
                    LOG.debug(pageInfo);
                    // For this keyword the page is expected to be JSON, and the start time is read
                    // from data.result.effectiveStartTime.
                    JSONObject CouponInfoObj = JSONObject.parseObject(pageInfo).getJSONObject("data").getJSONObject("result");
                    contentMap.put("effective_start_time", CouponInfoObj.getString("effectiveStartTime")); //优惠券开始时间
                    continue;
                }
                if (urlRuler.getKeyword().equals("effective_end_time")) {
                    JSONObject CouponInfoObj = JSONObject.parseObject(pageInfo).getJSONObject("data").getJSONObject("result");
                    contentMap.put("effective_end_time", CouponInfoObj.getString("effectiveEndTime"));
                    continue;
                }

                // Every other keyword is extracted with its jsoup rule and then post-processed by
                // conditionValue.
                List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
                String content = JsoupUtils.select(pageInfo, jsoupList);
                content = urlRulerProcessor.conditionValue(content, urlRuler, "");
                // An empty flag of 1 marks the field as required, so a blank value abandons the
                // whole record before anything is persisted.
                if (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag() && StringUtils.isBlank(content)) {
                    return null;
                }
                contentMap.put(urlRuler.getKeyword(), content);
            }
            // Sales written with the ten-thousand unit are expanded: "1.5万" becomes 1.5 * 10000 =
            // 15000.0 and is stored as "15000", with intValue dropping any fraction. Values
            // without the unit are stored as extracted.
            if (contentMap.containsKey("total_sales")) {
                String totalSales = contentMap.get("total_sales");
                if (totalSales.contains("万")) {
                    totalSales = totalSales.replace("万", "");
                    Double totalSalesNum = Double.valueOf(totalSales) * 10000;
                    totalSales = totalSalesNum.intValue() + "";
                }
                contentMap.put("total_sales", totalSales);
            }
            String activityId = "";
            String sellerId = "";
            // The coupon link is rebuilt only when both the extracted coupon URL and the Taobao
            // item id are present.
            if (contentMap.containsKey("coupon_url") && contentMap.containsKey("taobao_item_id")) {
                String couponUrl = contentMap.get("coupon_url");
                String taobaoItemId = contentMap.get("taobao_item_id");
                Map<String, String> couponParamMap = null;
                try {
                    // A coupon URL that cannot be parsed, or that yields no parameters, abandons
                    // the record without persisting it.
                    couponParamMap = UrlHelps.getParamMap(couponUrl);
                } catch (Exception e) {
                    LOG.error("【优惠券链接参数处理出错】,couponUrl:" + couponUrl + ",exception:" + e);
                    return null;
                }
                if (MapUtils.isEmpty(couponParamMap)) {
                    LOG.error("【优惠券链接参数处理为空】,couponUrl:" + couponUrl);
                    return null;
                }
                activityId = couponParamMap.get("activityId"); //优惠券ID
                sellerId = couponParamMap.get("sellerId");
                // Builds a fresh coupon link from the source's activityId, a fixed pid, and the
                // Taobao item id. For example, activityId=abc and itemId=123 give
                // ...edetail?activityId=abc&pid=...&itemId=123&src=%20pgy_pgyqf&dx=1.
                StringBuffer sb = new StringBuffer("https://uland.taobao.com/coupon/edetail?");
                couponUrl = sb.append("activityId").append("=").append(activityId).append("&")
                        .append("pid=").append("mm_PID_PLACEHOLDER").append("&")
                        .append("itemId=").append(taobaoItemId).append("&")
                        .append("src=%20pgy_pgyqf&dx=1").toString();
                contentMap.put("coupon_url", couponUrl);
            }
            // The record is persisted after the rewrite, so the stored coupon_url is the rebuilt
            // link.
            PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
            persistenceService.persist(contentMap, processorParameter);
            // Follow-up tasks are pushed only when a coupon link was extracted.
            if (StringUtils.isNotBlank(contentMap.get("coupon_url"))) { //自动添加推广链接
                //1.推送推广链接任务
                List<String> details = Lists.newArrayList();
                // This task is pushed with the parameter's JSON as it arrived, still holding the
                // incoming item_id.
                details.add("http://www.dataoke.com/gettpl?gid=" + itemId);
                taskIntegration.pushDetailsList(details, processorParameter, true);
                // The list is cleared so the second push carries only the coupon query URL.
                details.clear();
                //2.推送优惠券查询
                CouponVo couponVo = new CouponVo();
                couponVo.setPid("mm_PID_PLACEHOLDER");
                couponVo.setActivityId(activityId);
                couponVo.setSellerId(sellerId);
                String couponJson = JSONObject.toJSONString(couponVo);
                processorParameter.setJsonObject(coverTojsonString(itemId, couponJson));
                details.add(DaTaoKeHelper.getCouponInfoUrl(couponJson));
                taskIntegration.pushDetailsList(details, processorParameter, true);
            }
        }
        return null;
    }

    /**
     * Builds the {"item_id": ...} JSON that tags each detail task pushed from a list page.
     */
    private String coverItemIdTojsonString(String itemId) {
        Map<String, String> jsonObjectMap = Maps.newHashMap();
        jsonObjectMap.put("item_id", itemId);
        return JSONObject.toJSONString(jsonObjectMap);
    }

    /**
     * The coupon JSON is stored as a string value, not a nested object, so it appears escaped
     * inside the outer JSON.
     */
    private String coverTojsonString(String itemId, String couponVo) {
        Map<String, Object> jsonObjectMap = Maps.newHashMap();
        jsonObjectMap.put("item_id", itemId);
        jsonObjectMap.put("data", couponVo);
        return JSONObject.toJSONString(jsonObjectMap);
    }

    //解析列表页,各字段条数一致时按下标组装商品
    private List<DaTaoKeListTo> getDataokeListPageContent(String pageInfo, Collection<UrlRuler> rulerList) {
        List<DaTaoKeListTo> daTaoKeListTos = Lists.newArrayList();
        List<String> itemIdList = Lists.newArrayList();
        List<String> goodsUrlList = Lists.newArrayList();
        List<String> goodsTitleList = Lists.newArrayList();
        List<String> daySalesList = Lists.newArrayList();
        List<String> listThumbnailList = Lists.newArrayList();
        // Each recognised keyword fills one parallel list; rulers with any other keyword are
        // ignored on list pages.
        for (UrlRuler urlRuler : rulerList) {
            List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
            if (urlRuler.getKeyword().equals("goods_url")) {
                List<String> goodsUrlListTemp = JsoupUtils.selectList(pageInfo, jsoupList);
                if (CollectionUtils.isNotEmpty(goodsUrlListTemp)) {
                    goodsUrlListTemp.forEach(goodsUrl -> goodsUrlList.add(urlRulerProcessor.conditionValue(goodsUrl, urlRuler, "")));
                    // Item ids come from the raw selected URLs, before conditionValue runs, so
                    // goodsUrlList and itemIdList always grow to the same size.
                    goodsUrlListTemp.forEach(goodsUrl -> itemIdList.add(DaTaoKeHelper.getItemId(goodsUrl)));
                }
                continue;
            }
            if (urlRuler.getKeyword().equals("day_sales")) {
                List<String> daySalesListTemp = JsoupUtils.selectList(pageInfo, jsoupList);
                if (CollectionUtils.isNotEmpty(daySalesListTemp)) {
                    daySalesListTemp.forEach(daySales -> daySalesList.add(urlRulerProcessor.conditionValue(daySales, urlRuler, "")));
                }
                continue;
            }
            if (urlRuler.getKeyword().equals("goods_title")) {
                List<String> goodsTitleListTemp = JsoupUtils.selectList(pageInfo, jsoupList);
                if (CollectionUtils.isNotEmpty(goodsTitleListTemp)) {
                    goodsTitleListTemp.forEach(goodsTitle -> goodsTitleList.add(urlRulerProcessor.conditionValue(goodsTitle, urlRuler, "")));
                }
                continue;
            }
            if (urlRuler.getKeyword().equals("list_thumbnail")) {
                List<String> listThumbnailListTemp = JsoupUtils.selectList(pageInfo, jsoupList);
                if (CollectionUtils.isNotEmpty(listThumbnailListTemp)) {
                    listThumbnailListTemp.forEach(listThumbnail -> listThumbnailList.add(urlRulerProcessor.conditionValue(listThumbnail, urlRuler, "")));
                }
                continue;
            }
        }
        // All five lists must be the same length, and four of them must be non-empty; the
        // thumbnail list is checked only by size. Any mismatch, such as 20 URLs against 19 titles,
        // returns an empty list and drops the whole page.
        boolean isSizeEqual = CollectionUtils.isNotEmpty(itemIdList) && CollectionUtils.isNotEmpty(daySalesList)
                && CollectionUtils.isNotEmpty(goodsUrlList) && CollectionUtils.isNotEmpty(goodsTitleList)
                && itemIdList.size() == daySalesList.size() && itemIdList.size() == goodsUrlList.size()
                && itemIdList.size() == listThumbnailList.size() && itemIdList.size() == goodsTitleList.size();
        if (isSizeEqual) {
            // Fields are paired by position alone, which relies on each selector matching items in
            // the same page order.
            for (int i = 0; i < itemIdList.size(); i++) {
                DaTaoKeListTo daTaoKeListTo = new DaTaoKeListTo();
                daTaoKeListTo.setItemId(itemIdList.get(i));
                daTaoKeListTo.setGoodsUrl(goodsUrlList.get(i));
                daTaoKeListTo.setGoodsTitle(goodsTitleList.get(i));
                daTaoKeListTo.setDaySales(daySalesList.get(i));
                daTaoKeListTo.setListThumbnail(listThumbnailList.get(i));
                daTaoKeListTos.add(daTaoKeListTo);
            }
        }
        return daTaoKeListTos;
    }
}
