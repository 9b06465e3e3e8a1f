/*
 * Binds the WeChat account search URL and four select strings from wechat.account properties into
 * a Spring bean; none has a default, so every key must be set or the context fails to start.
 */
package com.zennerix.spider.manager.constants;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class WechatAccountConfig {

    @Value("${wechat.account.search.url}")
    private String accountSearchUrl;

    @Value("${wechat.account.name.select}")
    private String accoutNameSelect;

    @Value("${wechat.account.image.select}")
    private String imageSelect;

    @Value("${wechat.account.moth-id.select}")
    private String mothIdSelect;

    @Value("${wechat.account.account.select}")
    private String accountSelect;
}
