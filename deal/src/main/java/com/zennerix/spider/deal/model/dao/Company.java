/*
 * Lombok data entity for the company table. Most attributes are kept as strings, including
 * coordinates, registered capital and registration time.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 招聘公司
 */
@Data
@TableName("company")
public class Company {

    /**
     * IdType.INPUT means no id is generated on insert, so the caller must set one.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String serialNum;
    private String url;
    private Integer urlCode;
    private String companyName;
    private String logoUrl;
    private String registerTime;
    private String industry;
    private String companyType;
    private String registerMoney;
    private String companyScale;
    private String region;
    private String longitude;
    private String latitude;
    private String website;
    /**
     * Backticks quote the column because desc is a reserved SQL keyword.
     */
    @TableField("`desc`")
    private String desc;
    private String address;
    private String linkman;
    private String phone;
    private String mobile;
    private String email;
    private Integer status;
    private Date modifyTime;
}
