/*
 * Wrapper whose content field holds one BaiduSvContent item of a feed list.
 */
package com.zennerix.spider.deal.model.baidusv;

import lombok.Data;

@Data
public class BaiduSv {
    private BaiduSvContent content;
}
