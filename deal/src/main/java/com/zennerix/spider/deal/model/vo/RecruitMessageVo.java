/*
 * Carries one company's descriptive fields plus its jobs in jobListInfo, each a WorkVo. Lombok's
 * @Data generates the accessors, equals, hashCode and toString, and the coordinates are kept as
 * BigDecimal.
 */
package com.zennerix.spider.deal.model.vo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 同步到招聘门户的公司及岗位信息
 */
@Data
public class RecruitMessageVo {
    /**
     * 爬虫公司id
     */
    private Long crawlerId;
    private String fullName;
    private String shortName;
    private String industry;
    private String scale;
    private String nature;
    private BigDecimal addressLat;
    private BigDecimal addressLon;
    private String address;
    private String area;
    private String introduction;
    private String logo;
    private Integer state;
    private List<WorkVo> jobListInfo;
}
