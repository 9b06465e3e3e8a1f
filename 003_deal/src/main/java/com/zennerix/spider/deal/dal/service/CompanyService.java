package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.Company;

public interface CompanyService extends IService<Company> {

    Company selectOneByUrl(String url);
}
