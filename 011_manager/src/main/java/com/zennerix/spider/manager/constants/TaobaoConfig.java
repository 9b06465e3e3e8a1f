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

}
