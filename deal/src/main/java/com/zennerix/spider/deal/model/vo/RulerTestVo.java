/*
 * Pairs an untyped result object with an error message and an existence flag.
 */
package com.zennerix.spider.deal.model.vo;

import lombok.Data;

/**
 * 规则测试结果
 */
@Data
public class RulerTestVo {

    private Object result;
    private String errorMsg;
    /** 内容是否已存在 */
    private boolean exists;
}
