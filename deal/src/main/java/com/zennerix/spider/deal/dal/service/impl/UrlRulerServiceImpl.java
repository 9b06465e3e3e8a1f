/*
 * Loads parsing rules and returns them keyed by keyword, either for a given site and type or for
 * the site of the rules the mapper finds for a url. Both map-returning methods give an empty map,
 * not null, on blank input or when nothing matches.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.UrlRulerMapper;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class UrlRulerServiceImpl extends ServiceImpl<UrlRulerMapper, UrlRuler> implements UrlRulerService {

    @Override
    public Map<String, UrlRuler> getMapRulerBySiteType(String rulerSite, Short type) {
        if (StringUtils.isBlank(rulerSite)) {
            return new HashMap<>();
        }
        // Rows come back in ascending id order. If two rules share a keyword, the one with the
        // higher id wins in toMap.
        return toMap(selectList(new EntityWrapper<UrlRuler>().eq("site", rulerSite).eq("type", type).orderBy("id")));
    }

    @Override
    public Map<String, UrlRuler> getRulerByUrl(String url, Short type) {
        if (StringUtils.isBlank(url)) {
            return new HashMap<>();
        }
        List<UrlRuler> rulers = baseMapper.selectByUrl(url, type);
        if (rulers.isEmpty()) {
            return new HashMap<>();
        }
        // Only rules from the first row's site are kept. A url that matches rules from several
        // sites therefore yields the set for one site only.
        String site = rulers.get(0).getSite();
        rulers.removeIf(ruler -> !site.equals(ruler.getSite()));
        return toMap(rulers);
    }

    @Override
    public UrlRuler getRulerByKeyWord(String rulerSite, String keyword) {
        List<UrlRuler> rulers = selectList(new EntityWrapper<UrlRuler>().eq("site", rulerSite).eq("keyword", keyword));
        return rulers.isEmpty() ? null : rulers.get(0);
    }

    private Map<String, UrlRuler> toMap(List<UrlRuler> rulers) {
        Map<String, UrlRuler> map = new HashMap<>();
        for (UrlRuler ruler : rulers) {
            // A later rule overwrites an earlier one that has the same keyword. A null keyword is
            // allowed as a HashMap key.
            map.put(ruler.getKeyword(), ruler);
        }
        return map;
    }
}
