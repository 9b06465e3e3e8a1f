/*
 * Applies a list of rule conditions to text in sequence. Each condition names a handler that is
 * looked up through ConditionHandlerContext, and that handler's output becomes the input of the
 * next condition. A blank handler name or an unknown handler leaves the text unchanged for that
 * step.
 */
package com.zennerix.spider.deal.usability;

import com.zennerix.spider.deal.model.dao.RulerCondition;
import com.zennerix.spider.deal.service.factory.ConditionHandlerContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConditionHandlerProcessor {

    @Autowired
    private ConditionHandlerContext conditionHandlerContext;

    /**
     * <p>描述：批量进行条件处理</p>
     *
     * @param content
     * @param conditions
     * @return java.lang.String
     */
    public String batchHandle(String content, List<RulerCondition> conditions,String url){
        // Order matters: each handler sees the previous handler's result, so reordering conditions
        // can change the final text. An empty list returns the content as given.
        for (RulerCondition condition : conditions){
            content = handle(content,condition,url);
        }
        return content;
    }

    /**
     * <p>描述：处理单个条件下的正文解析</p>
     *
     * @param content 正文
     * @param condition 条件对象
     * @return java.lang.String
     */
    public String handle(String content,RulerCondition condition,String url){

        if (StringUtils.isBlank(condition.getHandler())){
            return content;
        }

        AbstractConditionHandler conditionHandler = conditionHandlerContext.getInstance(condition.getHandler());
        if (null == conditionHandler){
            return content;
        }
        content = conditionHandler.handle(content,condition.getValue(),url);

        return content;
    }
}
