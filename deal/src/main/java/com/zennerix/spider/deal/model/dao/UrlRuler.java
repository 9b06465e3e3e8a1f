/*
 * Entity for url_ruler, Serializable with a fixed version id. UrlRulerServiceImpl filters on site,
 * type and keyword and uses keyword as the map key. Callers therefore pass type as a Short, and
 * duplicate keywords within one site and type overwrite each other in those maps.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

import lombok.Data;

/**
 * 解析规则，site 为规则所属站点（url 中包含的部分），type 1列表 2详情 3评论
 */
@Data
@TableName("url_ruler")
public class UrlRuler implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String site;
    private Short type;
    private String keyword;
    private String ruler;
    private String analyticalTools;
    private Integer emptyFlag;
    private String nextPagePara;
    private String prefix;
    private String suffix;
    private String replacement;
    private String defaultValue;
    private String timePatter;
    private Short escapeHtml;
}
