/*
 * Manages filter strategy rows through MyBatis-Plus and keeps a Redis hash named FILTER in step
 * with them. Each hash field is "filterContentType:filterType" and holds the JSON array of that
 * pair's rows whose state is 1. Every write changes the table first and then rereads the whole
 * active list for the pair it touched, so the cached value is rebuilt rather than patched. refresh
 * rebuilds the TITLE and CONTENT pairs for each FilterTypeEnum code.
 */
package com.zennerix.spider.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.FilterTypeEnum;
import com.zennerix.spider.manager.dal.mapper.FilterStrategyMapper;
import com.zennerix.spider.manager.model.dao.FilterStrategy;
import com.zennerix.spider.manager.model.dto.FilterStrategyDto;
import com.zennerix.spider.manager.service.FilterStrategyService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FilterStrategyServiceImpl extends ServiceImpl<FilterStrategyMapper, FilterStrategy> implements FilterStrategyService {

	/**
	 * Every cache write in this class goes to the FILTER hash through this client.
	 */
	@Autowired
	private RedisClient redisClient;

	@Override
	public boolean insert(FilterStrategy filterStrategy) {
		// The row is saved before the reread, so the list written below already contains it if its
		// state is 1.
		super.insert(filterStrategy);
		Wrapper<FilterStrategy> wrapper = new EntityWrapper<>();
		wrapper.eq("filter_content_type",filterStrategy.getFilterContentType());
		wrapper.eq("filter_type",filterStrategy.getFilterType());
		wrapper.eq("state", 1);
		List<FilterStrategy> filterStrategyList = super.selectList(wrapper);
		// A row with content type c and filter type t lands in field "c:t", and that field's whole
		// previous value is replaced.
		redisClient.hSet("FILTER", filterStrategy.getFilterContentType()+":"+filterStrategy.getFilterType(), JSON.toJSONString(filterStrategyList));
		return true;
	}

	@Override
	public boolean update(FilterStrategy filterStrategy) {
		// The old row is read before the update because its pair may differ from the new one, and
		// after the update only this copy still holds it.
		FilterStrategy oldFilterStrategy = super.selectById(filterStrategy.getId());
		super.updateById(filterStrategy);
		Wrapper<FilterStrategy> wrapper = new EntityWrapper<>();
		wrapper.eq("filter_content_type",filterStrategy.getFilterContentType());
		wrapper.eq("filter_type",filterStrategy.getFilterType());
		wrapper.eq("state", 1);
		List<FilterStrategy> filterStrategyList = super.selectList(wrapper);
		redisClient.hSet("FILTER", filterStrategy.getFilterContentType()+":"+filterStrategy.getFilterType(), JSON.toJSONString(filterStrategyList));
		// 类型改变时旧的缓存也要重建
		if (oldFilterStrategy != null) {
			// Example: moving a row from pair c:1 to c:2 rebuilds c:2 above and c:1 here, so the
			// row leaves the old list. When the pair is unchanged, the same field is written
			// twice. When no row had this id, only the new pair is rebuilt.
			wrapper = new EntityWrapper<>();
			wrapper.eq("filter_content_type",oldFilterStrategy.getFilterContentType());
			wrapper.eq("filter_type",oldFilterStrategy.getFilterType());
			wrapper.eq("state", 1);
			redisClient.hSet("FILTER", oldFilterStrategy.getFilterContentType()+":"+oldFilterStrategy.getFilterType(), JSON.toJSONString(super.selectList(wrapper)));
		}
		return true;
	}

	@Override
	public boolean delete(Long id) {
		FilterStrategy filterStrategy = super.selectById(id);
		// A missing id returns false without touching the table or the cache. The row is read
		// first because its pair is needed after it is gone.
		if (filterStrategy == null) {
			return false;
		}
		super.deleteById(id);
		Wrapper<FilterStrategy> wrapper = new EntityWrapper<>();
		wrapper.eq("filter_content_type",filterStrategy.getFilterContentType());
		wrapper.eq("filter_type",filterStrategy.getFilterType());
		wrapper.eq("state", 1);
		List<FilterStrategy> filterStrategyList = super.selectList(wrapper);
		redisClient.hSet("FILTER", filterStrategy.getFilterContentType()+":"+filterStrategy.getFilterType(), JSON.toJSONString(filterStrategyList));
		return true;
	}

	@Override
	public Page<FilterStrategy> selectPage(FilterStrategyDto filterStrategyDto){
		Page<FilterStrategy> page = new Page<>();
		page.setCurrent(filterStrategyDto.getPageNum());
		page.setSize(filterStrategyDto.getPageSize());
		EntityWrapper<FilterStrategy> entityWrapper = new EntityWrapper<>();
		// Passing false sorts modify_time in descending order, so the newest edits come first.
		entityWrapper.orderBy("modify_time", false);
		// Each condition is added only when its value is given. filter_content uses a like match
		// and the others use exact matches; with none set, every row is paged.
		if(StringUtils.isNotEmpty(filterStrategyDto.getFilterContent())){
			entityWrapper.like("filter_content",filterStrategyDto.getFilterContent());
		}
		if(filterStrategyDto.getFilterContentType() != null){
			entityWrapper.eq("filter_content_type",filterStrategyDto.getFilterContentType());
		}
		if(filterStrategyDto.getFilterType() != null){
			entityWrapper.eq("filter_type",filterStrategyDto.getFilterType());
		}
		if(filterStrategyDto.getState()!=null){
			entityWrapper.eq("state",filterStrategyDto.getState());
		}
		return super.selectPage(page,entityWrapper);
	}

	@Override
	public boolean refresh() {
		// Rows split by content type, so each loop writes one field per FilterTypeEnum constant,
		// giving two fields per constant in all. A pair with no active rows still gets its list
		// written, which replaces any stale value.
		for(FilterTypeEnum filterTypeEnum : FilterTypeEnum.values()){
			Wrapper<FilterStrategy> wrapper = new EntityWrapper<>();
			wrapper.eq("filter_content_type",FilterStrategyContent.TITLE);
			wrapper.eq("filter_type",filterTypeEnum.getCode());
			wrapper.eq("state", 1);
			List<FilterStrategy> filterStrategyList = super.selectList(wrapper);
			// The null check only skips the write for that one pair; the loop continues.
			if(filterStrategyList != null) {
				redisClient.hSet("FILTER", FilterStrategyContent.TITLE+":"+filterTypeEnum.getCode(), JSON.toJSONString(filterStrategyList));
			}
		}
		for(FilterTypeEnum filterTypeEnum : FilterTypeEnum.values()){
			Wrapper<FilterStrategy> wrapper = new EntityWrapper<>();
			wrapper.eq("filter_content_type",FilterStrategyContent.CONTENT);
			wrapper.eq("filter_type",filterTypeEnum.getCode());
			wrapper.eq("state", 1);
			List<FilterStrategy> filterStrategyList = super.selectList(wrapper);
			if(filterStrategyList != null) {
				redisClient.hSet("FILTER", FilterStrategyContent.CONTENT+":"+filterTypeEnum.getCode(), JSON.toJSONString(filterStrategyList));
			}
		}
		return true;
	}
}
