package com.zennerix.spider.manager.model.dto.taobao;

import lombok.Data;

/**
 * Declared as String, so the nested JSON stays undecoded until parsed separately.
 */
@Data
public class ApiStack {

    /** json 字符串, 解析为 {@link Value} */
    private String value;
}
