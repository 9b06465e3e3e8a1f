/*
 * Holds the lookup tables, regex fragments and defaults that RecruitMessageJob uses to turn
 * free-text job and company fields into synced values. The two maps are filled once in the static
 * initializer.
 */
package com.zennerix.spider.deal.timer.job.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 常量
 **/
public class RecruitConstant {
    /**
     * 地区对照
     */
    public static final Map<String, String> REGION_MAP = new HashMap<>();

    /**
     * 工资处理
     */
    public static final String[] SALARY_PLACE_BEFORE = {"元.*?$", "以.*?$", "左.*?$"};
    /**
     * setSalary tries these in this order and stops at the first separator that gives two
     * parseable parts.
     */
    public static final String[] SALARY_SPLIT = {"—", "――", "-", "至", "~", "--"};
    public static final String SALARY_PLACE_AFTER = "\\+";
    public static final String SALARY = "面议";
    public static final String SALARY_YISHANG = "以上";
    /**
     * Added to a single salary figure to form the maximum.
     */
    public static final int SALARY_MAX = 5000;
    public static final Map<String, String> SALARY_MAP = new HashMap<>();

    /**
     * 性别处理
     */
    public static final String SEX_MAN = "男";
    public static final String SEX_WOMAN = "女";

    /**
     * 年龄处理
     */
    public static final String AGE_SPLIT1 = "——";
    public static final String AGE_SPLIT2 = "-";
    /**
     * Fallback range used when an age text cannot be parsed.
     */
    public final static Integer AGE_MIN = 20, AGE_MAX = 45;

    /**
     * 招聘人数处理
     */
    public static final String PEOPLE_NUM = "人.*?$";
    public static final int PEOPLE_NUM_DEFAULT = 1;
    public static final int HIRE_MODEL_DEFAULT = 1;
    /**
     * Passed to DateUtils.getDate to derive a job's end time from its modify time.
     */
    public static final int END_TIME_DEFAULT = 14;

    /**
     * 公司规模处理
     */
    public static final String COMPANY_SCALE = "人";

    static {
        // Keys are matched as substrings anywhere inside a region.
        REGION_MAP.put("广德", "宣城市");
        REGION_MAP.put("富阳", "杭州市");
        REGION_MAP.put("杭州", "杭州市");

        // Zero suffixes that replace unit characters, applied only to salaries containing 以上.
        SALARY_MAP.put("万", "0000");
        SALARY_MAP.put("千", "000");
    }
}
