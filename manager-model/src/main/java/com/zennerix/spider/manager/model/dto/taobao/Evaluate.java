package com.zennerix.spider.manager.model.dto.taobao;

import lombok.Data;

/**
 * 店铺评分, type: desc 商品 / serv 服务 / post 物流
 */
@Data
public class Evaluate {

    /**
     * score is text, so parse it before comparing numbers.
     */
    private String score;

    private String type;
}
