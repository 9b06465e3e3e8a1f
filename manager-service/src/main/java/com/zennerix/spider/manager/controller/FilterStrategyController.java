/*
 * Offers create, update, delete, paged query, single lookup and a redis refresh for filter
 * strategies under /filterStrategy, each forwarding one call to the filter strategy service. Every
 * result is wrapped with ResponseModelFactory.SUCCESS, whether it is the boolean outcome of a
 * write or the fetched data. A false or null result therefore still reaches the client as a
 * success response, and callers must inspect the data itself. Writes take a JSON body or an id
 * query parameter, and reads bind query parameters.
 */
package com.zennerix.spider.manager.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dao.FilterStrategy;
import com.zennerix.spider.manager.model.dto.FilterStrategyDto;
import com.zennerix.spider.manager.service.FilterStrategyService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 过滤策略表 前端控制器
 * </p>
 *
 */
@Api(tags = "内容管理-过滤策略")
@RestController
@RequestMapping("/filterStrategy")
public class FilterStrategyController {

	@Autowired
	private FilterStrategyService filterStrategyService;

	@ApiOperation(value = "新增")
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public ResponseModel<Boolean> add(@RequestBody FilterStrategy filterStrategy) {
		// The posted entity goes straight to insert, and the controller neither validates nor
		// modifies it first.
		return ResponseModelFactory.SUCCESS(filterStrategyService.insert(filterStrategy));
	}

	@ApiOperation(value = "修改")
	@RequestMapping(value = "/update", method = RequestMethod.POST)
	public ResponseModel<Boolean> update(@RequestBody FilterStrategy filterStrategy) {
		return ResponseModelFactory.SUCCESS(filterStrategyService.update(filterStrategy));
	}

	@ApiOperation(value = "删除")
	@ApiImplicitParams({ @ApiImplicitParam(name = "id", value = "删除记录id", required = true, paramType = "query", dataType = "long") })
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	public ResponseModel<Boolean> delete(@RequestParam("id") Long id) {
		// The id is a required query parameter, so Spring rejects a request that lacks it before
		// this method runs.
		return ResponseModelFactory.SUCCESS(filterStrategyService.delete(id));
	}

	@ApiOperation(value = "分页查询")
	@RequestMapping(value = "/selectPage", method = RequestMethod.GET)
	public ResponseModel<Page<FilterStrategy>> selectPage(FilterStrategyDto filterStrategyDto) {
		// There is no @RequestBody here, so Spring fills the DTO from the query-string parameters
		// of the GET request.
		return ResponseModelFactory.SUCCESS(filterStrategyService.selectPage(filterStrategyDto));
	}

	@ApiOperation(value = "查询一条")
	@ApiImplicitParams({ @ApiImplicitParam(name = "id", value = "查询记录id", required = true, paramType = "query", dataType = "long") })
	@RequestMapping(value = "/selectById", method = RequestMethod.GET)
	public ResponseModel<FilterStrategy> selectById(@RequestParam("id") Long id) {
		return ResponseModelFactory.SUCCESS(filterStrategyService.selectById(id));
	}

	@ApiOperation(value = "刷新redis")
	@RequestMapping(value = "/refresh", method = RequestMethod.GET)
	public ResponseModel<Boolean> refresh() {
		// Takes no input, and the boolean that the service reports for the redis refresh is
		// returned unchanged inside a success response.
		return ResponseModelFactory.SUCCESS(filterStrategyService.refresh());
	}
}
