/*
 * Lombok bean with a single String field, content, plus generated accessors.
 */
package com.zennerix.spider.deal.model.xigua;

import lombok.Data;

@Data
public class XiguaJsonData {
    /**
     * 视频内容json
     */
    private String content;
}
