/*
 * Company service that adds lookups by url, for one url or many, to the MyBatis-Plus IService.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.Company;

import java.util.List;

public interface CompanyService extends IService<Company> {

    /**
     * Gives the first company whose url matches, or null when none does.
     */
    Company selectOneByUrl(String url);

    List<Company> selectByUrl(List<String> urls);
}
