package com.zennerix.spider.deal.service;

import com.zennerix.spider.deal.model.dto.RulerTestDto;
import com.zennerix.spider.deal.model.vo.RulerTestVo;

/**
 * 规则测试
 */
public interface RulerTestService {

    /**
     * 分析文本内容
     * @param rulerTestDto 测试页面
     * @return RulerTestVo 测试结果
     */
    RulerTestVo analyseHtml(RulerTestDto rulerTestDto);

    /**
     * 初始化去重编码
     * @param type 自动加载的类型
     * @param size 大小
     * @return 结果
     */
    Integer initSimHash(String type, Integer size);
}
