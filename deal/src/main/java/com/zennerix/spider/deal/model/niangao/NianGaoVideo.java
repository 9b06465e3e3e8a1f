/*
 * Leaf of the NianGaoJsonModel tree, with likes and user nested as NianGaoFavor and NianGaoUser;
 * Lombok names the vUrl getter getVUrl().
 */
package com.zennerix.spider.deal.model.niangao;

import lombok.Data;

/**
 * 小年糕 单条视频信息
 */
@Data
public class NianGaoVideo {
    private String vid;
    private String title;
    /**
     * 视频地址
     */
    private String vUrl;
    /**
     * 发布时间戳
     */
    private String t;
    private NianGaoFavor favor;
    private NianGaoUser user;
}
