/*
 * Lombok @Data bean for one job: salary and age limits come as min/max Integer pairs, and the
 * posting window as start and end Date. Every field is a wrapper, String or Date, so unset values
 * stay null.
 */
package com.zennerix.spider.deal.model.vo;

import java.util.Date;

import lombok.Data;

/**
 * 同步到招聘门户的岗位信息
 */
@Data
public class WorkVo {
    /**
     * 爬虫岗位id
     */
    private Long crawlerId;
    private String workType;
    private Integer salaryMin;
    private Integer salaryMax;
    /**
     * 性别要求 0不限 1男 2女
     */
    private Short genderReq;
    private Integer ageMinReq;
    private Integer ageMaxReq;
    private String eduReq;
    private String workContent;
    private Integer hireNum;
    private Date startTime;
    private Date endTime;
    private String mobile;
    private Integer state;
    private String address;
    private Integer hireMode;
}
