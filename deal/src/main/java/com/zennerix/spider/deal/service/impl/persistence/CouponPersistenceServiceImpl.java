/*
 * Saves crawled coupon goods into the coupon goods table from a map of string fields. persist
 * chooses the path by whether the content has a non-blank goods_url. If it does, addCouponMeg
 * builds a record from listing fields. It then updates the row that has the same item id, or
 * inserts a new row whose id comes from a Redis hash counter. Otherwise updateCouponMeg finds an
 * existing row through the item_id in the parameter's JSON and writes only the non-blank detail
 * fields. isRenewal and updateStatus read or change the status of rows keyed by item id or primary
 * id.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.CouponGoodsService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.CouponGoods;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.utils.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 优惠卷持久化实现类
 */
@Service("COUPON_PERSISTENCE")
public class CouponPersistenceServiceImpl implements PersistenceService {

    /**
     * 日志实例
     */
    private final Logger LOG = LoggerFactory.getLogger(CouponPersistenceServiceImpl.class);

    /**
     * Used only by the insert path, to draw new primary ids from a Redis hash counter.
     */
    @Autowired
    private RedisClient redisClient;

    @Autowired
    private CouponGoodsService couponGoodsService;

    /**
     * Returns the saved row's primary id, or 0 when nothing was saved. Any exception from the map
     * cast, number or date parsing, or the database calls is caught here, logged with its message,
     * and turns into 0.
     */
    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {

        long result = 0L;
        try {
            @SuppressWarnings("unchecked") Map<String, String> content = (Map<String, String>) contentObject;
            // A non-blank goods_url marks a listing entry to add or refresh; without it the map is
            // taken as detail data for a row that already exists.
            if (StringUtils.isNotBlank(content.get("goods_url"))) {
                result = addCouponMeg(content, processorParameter);
            } else {
                result = updateCouponMeg(content, processorParameter);
                LOG.info(MonitorConstant.MONITOR, "优惠券数据更新成功 {}",
                        MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
            }
        } catch (Exception e) {
            LOG.error(MonitorConstant.MONITOR, "DataokePersistenceServiceImpl.persist error {}",
                    MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
            return result;
        }
        return result;
    }

    /**
     * Returns null for a blank id. Otherwise it returns a model whose status is filled only when a
     * row with that item id exists. A non-numeric itemId throws NumberFormatException from
     * Long.parseLong, which this method does not catch.
     */
    @Override
    public RenewalModel isRenewal(String itemId) {

        if (StringUtils.isBlank(itemId)) {
            LOG.error("【查询优惠券商品信息】itemId 为空");
            return null;
        }

        // 查询数据库
        CouponGoods couponGoods = couponGoodsService.selectOneByItemId(Long.parseLong(itemId));

        RenewalModel renewalModel = new RenewalModel();
        if (null == couponGoods) {
            renewalModel.setExist(false);
        } else {
            renewalModel.setExist(true);
            renewalModel.setStatus(couponGoods.getStatus());
        }
        return renewalModel;
    }

    /**
     * Calls updateById once per id with only id, status and modify time set. It returns how many
     * of those calls reported true: an empty array gives 0, and ids {5, 6} where only 5 updates
     * give 1.
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        int i = 0;
        CouponGoods couponGoods;
        for (Long id : ids) {

            couponGoods = new CouponGoods();
            couponGoods.setId(id);
            couponGoods.setStatus(status);
            couponGoods.setModifyTime(new Date());
            if (couponGoodsService.updateById(couponGoods)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Listing is not supported for coupons; callers get null rather than an empty list.
     */
    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return null;
    }

    /**
     * 更新优惠卷信息
     *
     * @param content 优惠卷信息
     * @return 主键ID
     */
    private long updateCouponMeg(Map<String, String> content, ProcessorParameter processorParameter) {

        // The target row comes from item_id in the parameter's JSON string, not from the content
        // map. A missing JSON object or key returns 0 before any database access.
        JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
        if (null == jsonObject || null == jsonObject.get("item_id")) {
            LOG.warn("【修改优惠券商品信息】商品id不存在，无法修改操作，content:{}", JSONObject.toJSONString(content));
            return 0L;
        }

        // String.valueOf followed by parseLong accepts the key either as a JSON number or as a
        // numeric string, so 123 and "123" both become 123L.
        CouponGoods oldGoods = couponGoodsService.selectOneByItemId(Long.parseLong(String.valueOf(jsonObject.get("item_id"))));
        if (null == oldGoods) {
            LOG.warn("【修改优惠券商品信息】优惠券商品不存在，无法修改操作，COMPANY_ID:{}", jsonObject.get("company_id"));
            return 0L;
        }

        // Starts from a fresh object instead of oldGoods, so it carries only the id, serial
        // number, modify time and the non-blank fields set below.
        CouponGoods newGoods = new CouponGoods();
        newGoods.setId(oldGoods.getId());
        newGoods.setSerialNum(processorParameter.getSerialNum());

        // Prices go through Double and then BigDecimal.valueOf, so "19.9" becomes 19.9. A
        // non-numeric value throws, and persist turns that into 0.
        if (StringUtils.isNotBlank(content.get("original_price"))) {
            newGoods.setOriginalPrice(BigDecimal.valueOf(Double.valueOf(content.get("original_price").trim())));
        }
        if (StringUtils.isNotBlank(content.get("total_sales"))) {
            newGoods.setTotalSales(Integer.valueOf(content.get("total_sales").trim()));
        }
        if (StringUtils.isNotBlank(content.get("coupon_price"))) {
            newGoods.setCouponPrice(BigDecimal.valueOf(Double.valueOf(content.get("coupon_price").trim())));
        }
        if (StringUtils.isNotBlank(content.get("coupon_after_price"))) {
            newGoods.setCouponAfterPrice(BigDecimal.valueOf(Double.valueOf(content.get("coupon_after_price").trim())));
        }
        if (StringUtils.isNotBlank(content.get("coupon_url"))) {
            newGoods.setCouponUrl(content.get("coupon_url").trim());
        }
        if (StringUtils.isNotBlank(content.get("recommend_words"))) {
            newGoods.setRecommendWords(content.get("recommend_words").trim());
        }
        if (StringUtils.isNotBlank(content.get("taokouling"))) {
            newGoods.setTaokouling(content.get("taokouling").trim());
        }
        // Both dates must match yyyy-MM-dd HH:mm:ss; a value in any other form goes to DateUtils
        // in that form as it stands.
        if (StringUtils.isNotBlank(content.get("effective_start_time"))) {
            newGoods.setEffectiveStartTime(DateUtils.convertStringToDate(content.get("effective_start_time").trim(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (StringUtils.isNotBlank(content.get("effective_end_time"))) {
            newGoods.setEffectiveEndTime(DateUtils.convertStringToDate(content.get("effective_end_time").trim(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (StringUtils.isNotBlank(content.get("goods_detail"))) {
            newGoods.setGoodsDetail(content.get("goods_detail").trim());
        }
        if (StringUtils.isNotBlank(content.get("detail_head_imgs"))) {
            newGoods.setDetailHeadImgs(content.get("detail_head_imgs").trim());
        }
        if (StringUtils.isNotBlank(content.get("store_head_img"))) {
            newGoods.setStoreHeadImg(content.get("store_head_img").trim());
        }
        if (StringUtils.isNotBlank(content.get("store_name"))) {
            newGoods.setStoreName(content.get("store_name").trim());
        }
        if (StringUtils.isNotBlank(content.get("goods_score"))) {
            newGoods.setGoodsScore(Double.valueOf(content.get("goods_score").trim()));
        }
        if (StringUtils.isNotBlank(content.get("seller_score"))) {
            newGoods.setSellerScore(Double.valueOf(content.get("seller_score").trim()));
        }
        if (StringUtils.isNotBlank(content.get("logistices_score"))) {
            newGoods.setLogisticesScore(Double.valueOf(content.get("logistices_score").trim()));
        }

        newGoods.setModifyTime(new Date());

        // Returns the existing row's id when updateById reports true, otherwise 0.
        return couponGoodsService.updateById(newGoods) ? newGoods.getId() : 0L;
    }

    /**
     * 新增优惠卷信息
     * @param content 优惠卷信息
     * @return 主键ID
     */
    private long addCouponMeg(Map<String, String> content, ProcessorParameter processorParameter) {

        // The request URL is required. A blank one returns 0 after the start log and before any
        // field is read.
        LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
        if (StringUtils.isBlank(processorParameter.getUrl())) {
            LOG.warn("【保存大淘客详情页】当前 url 为空，parameter:{}", processorParameter);
            return 0L;
        }

        CouponGoods couponGoods = new CouponGoods();

        couponGoods.setSerialNum(processorParameter.getSerialNum());
        // The request URL is the default goods URL. A non-blank goods_url from the content, which
        // persist guarantees on this path, replaces it just below.
        couponGoods.setGoodsUrl(processorParameter.getUrl());

        if (StringUtils.isNotBlank(content.get("item_id"))) {
            couponGoods.setItemId(Long.parseLong(content.get("item_id").trim()));
        }
        if (StringUtils.isNotBlank(content.get("goods_url"))) {
            couponGoods.setGoodsUrl(content.get("goods_url").trim());
        }
        if (StringUtils.isNotBlank(content.get("list_thumbnail"))) {
            couponGoods.setListThumbnail(content.get("list_thumbnail").trim());
        }
        if (StringUtils.isNotBlank(content.get("category"))) {
            couponGoods.setCategory(content.get("category").trim());
        }
        if (StringUtils.isNotBlank(content.get("goods_title"))) {
            couponGoods.setGoodsTitle(content.get("goods_title").trim());
        }
        if (StringUtils.isNotBlank(content.get("day_sales"))) {
            couponGoods.setDaySales(Integer.valueOf(content.get("day_sales").trim()));
        }

        // The lookup by item id decides between refreshing an existing row and inserting a new
        // one.
        CouponGoods oldGoods = couponGoodsService.selectOneByItemId(couponGoods.getItemId());

        long id = 0;
        if (Objects.nonNull(oldGoods)) {
            // 存在即更新优惠券
            couponGoods.setId(oldGoods.getId());
            // A listing that is seen again sets the row's status back to 1 and stamps the modify
            // time.
            couponGoods.setStatus(1);
            couponGoods.setModifyTime(new Date());
            id = couponGoodsService.updateById(couponGoods) ? oldGoods.getId() : 0L;
            LOG.info(MonitorConstant.MONITOR, "优惠券数据更新成功 {}",
                    MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
        } else {
            // 优惠券不存在，即插入
            id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "DATAOKE");
            couponGoods.setId(id);
            couponGoodsService.insert(couponGoods);
            LOG.info(MonitorConstant.MONITOR, "优惠券数据插入成功 {}",
                    MonitorHelper.ofSuccessLog("SAVE_INSERT", processorParameter));
        }

        // Written on both the update and the insert branch; only the blank-URL early return skips
        // it.
        LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        return id;
    }
}
