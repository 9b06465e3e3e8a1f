package com.zennerix.spider.deal.model.dataoke;

/**
 * 优惠券查询结果data节点（CouponInfoVo的成员，没有调用方读取其字段）
 */
public class CouponData {
}
