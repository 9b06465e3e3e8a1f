package com.zennerix.spider.manager.constants;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 淘宝抓取配置
 *
 */
@Component
@ConfigurationProperties("taobao.config")
@Data
public class TaobaoConfig {

    /**
     * 是否启动代理
     */
    private boolean proxy;

    /**
     * 商品基本信息接口地址
     */
    private String infoUrl = "https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/";

    /**
     * 商品图文详情接口地址
     */
    private String detailUrl = "https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc/6.0/";

}
