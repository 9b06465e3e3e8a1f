/*
 * Lombok data entity for the coupon_goods table. Prices use BigDecimal for exact decimal amounts,
 * scores use Double, and the validity window is a pair of Dates.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 优惠券商品
 */
@Data
@TableName("coupon_goods")
public class CouponGoods {

    /**
     * INPUT id type: nothing is generated on insert, so the caller supplies the id.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String serialNum;
    private Long itemId;
    private String goodsUrl;
    private String listThumbnail;
    private String category;
    private String goodsTitle;
    private Integer daySales;
    private BigDecimal originalPrice;
    private Integer totalSales;
    private BigDecimal couponPrice;
    private BigDecimal couponAfterPrice;
    private String couponUrl;
    private String recommendWords;
    private String taokouling;
    private Date effectiveStartTime;
    private Date effectiveEndTime;
    private String goodsDetail;
    private String detailHeadImgs;
    private String storeHeadImg;
    private String storeName;
    private Double goodsScore;
    private Double sellerScore;
    private Double logisticesScore;
    private Integer status;
    private Date modifyTime;
}
