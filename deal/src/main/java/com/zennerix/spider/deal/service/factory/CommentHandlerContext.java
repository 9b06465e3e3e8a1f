/*
 * Picks the comment service for a URL by matching host fragments. afterPropertiesSet stores every
 * CommentService bean under its bean name. getInstance looks for the first fragment of the static
 * table that occurs anywhere in the URL, and turns it into a bean name: the enum's name plus
 * "_COMMENT".
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.constant.processor.CommentEnum;
import com.zennerix.spider.deal.service.CommentService;
import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CommentHandlerContext extends AbstractHandlerContext<CommentService> {

    private Map<String, CommentService> map;

    /**
     * Maps a host fragment to a bean name. HashMap iteration order is unspecified, so a URL that
     * contains two fragments may match either one.
     */
    private static Map<String, String> keyMap = Maps.newHashMap();

    static {
        String keySuffix = "_COMMENT";
        keyMap.put("comment.api.163.com", CommentEnum.NETEASE.getName() + keySuffix);
        keyMap.put("cmnt.sina.cn", CommentEnum.SINA.getName() + keySuffix);
        keyMap.put("toutiao.com", CommentEnum.TOUTIAO.getName() + keySuffix);
        keyMap.put("api.interaction.sohu.com", CommentEnum.SOHU.getName() + keySuffix);
        keyMap.put("coral.qq.com", CommentEnum.TENCENT.getName() + keySuffix);
        keyMap.put("is.snssdk.com", CommentEnum.DOUYIN.getName() + keySuffix);
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        map = applicationContext.getBeansOfType(CommentService.class);
    }

    @Override
    public CommentService getInstance(String name) {

        // This is a substring test, not a host comparison. A null name throws NullPointerException
        // here.
        for (String key : keyMap.keySet()) {
            if (name.contains(key)) {
                return map.get(keyMap.get(key));
            }
        }

        // If no fragment occurs in the URL, the HTML comment bean is used. The result is null if
        // that bean does not exist.
        return map.get(CommentEnum.HTML.getName() + "_COMMENT");
    }
}
