/*
 * Looks companies up by url through MyBatis-Plus condition wrappers on the url column.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.CompanyMapper;
import com.zennerix.spider.deal.dal.service.CompanyService;
import com.zennerix.spider.deal.model.dao.Company;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CompanyServiceImpl extends ServiceImpl<CompanyMapper, Company> implements CompanyService {

    @Override
    public Company selectOneByUrl(String url) {
        List<Company> companies = selectList(new EntityWrapper<Company>().eq("url", url));
        // Several rows may share a url: the first row returned is used, and no rows gives null.
        return companies.isEmpty() ? null : companies.get(0);
    }

    @Override
    public List<Company> selectByUrl(List<String> urls) {
        // Fetches all the urls in one IN query. Results come back in database order, not in the
        // order of the input list.
        return selectList(new EntityWrapper<Company>().in("url", urls));
    }
}
