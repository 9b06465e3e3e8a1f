/*
 * Lombok row model that MyBatis-Plus maps to the work table, one posted job per row.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 招聘岗位
 */
@Data
@TableName("work")
public class Work {

    /**
     * With IdType.INPUT, MyBatis-Plus does not generate the key, so the caller must set id before
     * inserting.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String serialNum;
    private String url;
    private Integer urlCode;
    private String name;
    /**
     * The column name is quoted with backticks because desc is an SQL keyword, as in ORDER BY ...
     * DESC; unquoted, it would break generated statements.
     */
    @TableField("`desc`")
    private String desc;
    private String endTime;
    private String deployTime;
    private String experience;
    private String education;
    private String region;
    private String salary;
    private String peopleNum;
    private String age;
    private String sex;
    private String workType;
    private String companyUrl;
    private String companySimpleName;
    private String address;
    private String email;
    private String linkman;
    private String mobile;
    private String phone;
    private Integer status;
    private Date modifyTime;
}
