/*
 * Test endpoints under /rulerTest that call RulerTestService and FilterStrategyService directly.
 * None of the handlers catches exceptions, so errors are left to Spring's default handling instead
 * of the 400/500 envelopes used elsewhere.
 */
package com.zennerix.spider.deal.controller;

import com.zennerix.spider.deal.model.dto.RulerTestDto;
import com.zennerix.spider.deal.model.vo.RulerTestVo;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.RulerTestService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rulerTest")
public class RulerTestController {

    private final RulerTestService service;
    private final FilterStrategyService filterStrategyService;

    @Autowired
    public RulerTestController(RulerTestService service, FilterStrategyService filterStrategyService) {
        this.service = service;
        this.filterStrategyService = filterStrategyService;
    }

    /**
     * The RulerTestDto is read from the JSON body. The analysis result is wrapped in a success
     * response.
     */
    @PostMapping("/html")
    public ResponseModel<RulerTestVo> analyse(@RequestBody RulerTestDto rulerTestDto) {
        return ResponseModelFactory.SUCCESS(service.analyseHtml(rulerTestDto));
    }

    /**
     * Neither parameter is annotated, so Spring binds them by name from request parameters. A
     * missing parameter arrives as null and is passed to initSimHash as null.
     */
    @PostMapping("/deal/init/simhash")
    public ResponseModel<Integer> initSimHash(String tableName, Integer amount) {
        return ResponseModelFactory.SUCCESS(service.initSimHash(tableName, amount));
    }

    /**
     * The content and its type come from request parameters, not from a body. The filtered string
     * returned by FilterStrategyService is the response payload.
     */
    @PostMapping("/deal/filter")
    public ResponseModel<String> filter(String content, Integer contentType) {
        return ResponseModelFactory.SUCCESS(filterStrategyService.filter(content, contentType));
    }

}
