/*
 * Service for url rulers. It fetches the rules of a type for a named site, or for the site found
 * inside a url, as maps keyed by keyword.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.Map;

public interface UrlRulerService extends IService<UrlRuler> {

    /**
     * 站点某类型的规则，key 为 keyword
     */
    Map<String, UrlRuler> getMapRulerBySiteType(String rulerSite, Short type);

    /**
     * url 所属站点（url 中包含的 site，最长的）某类型的规则，key 为 keyword
     */
    Map<String, UrlRuler> getRulerByUrl(String url, Short type);

    /**
     * Returns one ruler for a site and keyword, rather than a keyword-keyed map.
     */
    UrlRuler getRulerByKeyWord(String rulerSite, String keyword);
}
