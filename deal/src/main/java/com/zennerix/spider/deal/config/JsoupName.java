/*
 * Data for one rule step: a selector, an optional attribute to read, elements to strip beforehand,
 * a return type and a nextStep reference that chains steps one after another.
 */
package com.zennerix.spider.deal.config;

import com.zennerix.spider.constant.processor.JsoupReturnTypeEnum;

import java.util.List;

import lombok.Data;

/**
 * jsoup规则的一步，url_ruler.ruler 中的json数组元素
 */
@Data
public class JsoupName {

    private String match;

    private String attribute;

    private List<JsoupRemoveConfig> remove;

    private JsoupReturnTypeEnum returnType;

    /**
     * Each step points to the next, so a rule forms a singly linked chain of steps.
     */
    private JsoupName nextStep;

    /**
     * 解析前要移除的元素
     */
    @Data
    public static class JsoupRemoveConfig {

        /**
         * Selector for the elements to strip before this step is parsed.
         */
        private String match;

        /** 必须存在 */
        private Boolean must = false;

        /** 只移除第一个 */
        private Boolean one = false;
    }
}
