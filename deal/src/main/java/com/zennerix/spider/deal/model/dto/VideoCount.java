package com.zennerix.spider.deal.model.dto;

import lombok.Data;

/**
 * 视频统计信息
 */
@Data
public class VideoCount {
    /**
     * 点赞数
     */
    private Integer zan;
}
