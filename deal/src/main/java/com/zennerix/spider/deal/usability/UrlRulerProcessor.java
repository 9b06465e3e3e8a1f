/*
 * Applies a URL rule to text. parseValue extracts fragments with the rule, and conditionValue runs
 * each fragment through the rule's conditions, which are loaded from the database and executed by
 * ConditionHandlerProcessor. judgeLen flags content that is too short and has no media.
 */
package com.zennerix.spider.deal.usability;

import com.zennerix.spider.deal.dal.mapper.RulerConditionMapper;
import com.zennerix.spider.deal.model.dao.RulerCondition;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UrlRulerProcessor {

    private static Logger logger = LoggerFactory.getLogger(UrlRulerProcessor.class);

    @Autowired
    private RulerConditionMapper conditionMapper;

    @Autowired
    private ConditionHandlerProcessor conditionProcessor;

    /**
     * <p>描述：解析规则获取正文</p>
     *
     * @param regexInfo 需要解析的文本
     * @param urlRuler 解析规则
     * @return java.util.List
     */
    public List<String> parseValue(String regexInfo,  UrlRuler urlRuler){

        List<String> contentList = Lists.newArrayList();
        // Returns an empty list, never null, when the rule or the text is missing.
        if(null == urlRuler || StringUtils.isBlank(urlRuler.getRuler()) || StringUtils.isBlank(regexInfo)){
            return contentList;
        }

        List<String> content = AnalyzeUtils.parseHtmlList(regexInfo, urlRuler);
        if(null == content || content.size() <= 0){
            return contentList;
        }

        for(String cont : content) {
            // Fragments that become blank after the conditions run are dropped.
            cont = conditionValue(cont,urlRuler,"");
            if (StringUtils.isNotBlank(cont)) {
                contentList.add(cont);
            }
        }

        return contentList;
    }

    /**
     * 判断字符串长度，如果文章内容过短，且不存在图片或者视频，则返回true。
     *
     * @param content
     * @return
     */
    public boolean judgeLen(String content){
        Document doc = Jsoup.parse(content);
        // Length counts only the text Jsoup extracts, not the markup. For example, "<p>hi</p>" has
        // length 2 and returns true unless the raw string contains "<img" or "<video".
        if (doc.text().length() <= 20 && !content.contains("<img") && !content.contains("<video")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * <p>描述：匹配条件，获取正文</p>
     *
     * @param content
     * @return java.lang.String
     */
    public String conditionValue(String content, UrlRuler urlRuler,String url) {

        // Conditions are queried on every call, keyed by rule id. A rule with no id bypasses all
        // conditions.
        if(null != urlRuler && null != urlRuler.getId()) {
            List<RulerCondition> conditions = conditionMapper.selectConditionByRulerId(urlRuler.getId());
            if(null == conditions || conditions.size() == 0){
                return content;
            }else {
                return conditionProcessor.batchHandle(content,conditions,url);
            }
        }

        return content;
    }


    /**
     * Splitting "aa_:_" on "_:_" yields one element because Java drops trailing empty strings.
     * Printing the array shows its identity, not its elements.
     */
    public static void main(String[] args) {
        String s = "aa_:_";
        String[] strs = s.split("_:_");
        System.out.println(strs.length);

        System.out.println(strs.toString());
    }
}
