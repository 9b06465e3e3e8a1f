/*
 * Extracts news comments and their replies from an HTML page using configurable rules looked up by
 * key in rulerMap. The public method defines two nesting levels, each made of a module key and a
 * CommentDto of field-rule keys. It hands them to a recursive method that splits the page into
 * comment blocks, parses each block into a NewsComment, then recurses into the same block for the
 * next level with the new comment's id as parent. Single fields are read by a rule-driven
 * extractor. A missing nickname or avatar is filled from random members of Redis sets, and ids
 * come from a Redis counter.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.CommentDto;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: HTML页面评论处理类
 */
@Service("HTML_COMMENT")
public class HtmlCommentServiceImpl implements CommentService {

    private Logger logger = LoggerFactory.getLogger(HtmlCommentServiceImpl.class);

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Resource(name="aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Autowired
    private RedisClient redisClient;

    /**
     *
     * @param processorParameter
     * @param htmlInfo html页面信息
     * @param id  文章id
     * @param rulerMap 解析规则
     * @return
     */
    @Override
    public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long id, Map<String,UrlRuler> rulerMap){
        // A missing top-level module rule is only logged; execution continues and the recursive
        // call then returns null at its own rule check.
        if (null == rulerMap.get("comment_module")) {
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_RULER_ERROR, "[parse comment]the comment module is null"));
        }
        // Each CommentDto holds the rulerMap keys for one level's fields, with index 0 for
        // top-level comments and index 1 for replies, matched by position to moduleKeys; parentId
        // starts null, and sourceId is the article id.
        CommentDto commentDto = new CommentDto("comment_content", "comment_nickname", "comment_head", "comment_time", "comment_praise", "comment_discuss", null, id);
        CommentDto commentDtoSon = new CommentDto("comment_content_son", "comment_nickname_son", "comment_head_son", "comment_time_son", "comment_praise_son", "comment_discuss_son", null, id);
        List<CommentDto> commentDtoList = Lists.newArrayList();
        commentDtoList.add(commentDto);
        commentDtoList.add(commentDtoSon);
        List<String> moduleKeys = Lists.newArrayList();
        moduleKeys.add("comment_module");
        moduleKeys.add("comment_module_son");

        List<NewsComment> newsCommentList = parseComment(htmlInfo, rulerMap, commentDtoList, moduleKeys);
        // The persistence type is set even when the list is empty or null.
        processorParameter.setPersistenceEnum(PersistenceEnum.NEWSCOMMENT);
        return newsCommentList;
    }

    /**
     * 解析评论（包含子评论）
     * @param html html页面
     * @param rulerMap 规则
     * @param commentDtoList 评论规则
     * @param moduleKeys 模块规则
     * @return
     */
    private List<NewsComment> parseComment(String html, Map<String,UrlRuler> rulerMap, List<CommentDto> commentDtoList, List<String> moduleKeys){

        if(null == moduleKeys || moduleKeys.size() == 0 || null == commentDtoList || commentDtoList.size() == 0){
            return null;
        }
        // A missing module rule gives null, while a rule that finds no blocks gives an empty list.
        if(null == rulerMap.get(moduleKeys.get(0))){
            return null;
        }
        // 根据map找到评论列表
        List<String> commentModules = AnalyzeUtils.parseHtmlList(html, rulerMap.get(moduleKeys.get(0)));

        List<NewsComment> newsCommentList = Lists.newArrayList();

        if(null == commentModules || commentModules.size() == 0){
            return newsCommentList;
        }

        for(String module : commentModules){
            // 过滤
            module = urlRulerProcessor.conditionValue(module, rulerMap.get(moduleKeys.get(0)), "");
            if(StringUtils.isBlank(module)){
                continue;
            }
            // Element 0 always describes the level being parsed in this call.
            NewsComment newsComment = parseComment(module, rulerMap, commentDtoList.get(0));
            if(null == newsComment){
                continue;
            }
            newsCommentList.add(newsComment);

            // The lists are copied so that dropping the head does not alter the caller's lists,
            // but the copies are shallow and share the CommentDto objects.
            List<CommentDto> commentDtoSonList = new ArrayList<>(commentDtoList);
            List<String> moduleKeySons = new ArrayList<>(moduleKeys);

            commentDtoSonList.remove(0);
            moduleKeySons.remove(0);

            if(null != moduleKeySons && moduleKeySons.size() != 0 && null != commentDtoSonList && commentDtoSonList.size() != 0){
                // The parent id is written into the shared reply CommentDto and is overwritten for
                // each top-level comment just before its recursion, so every reply gets the id of
                // the block it was found in. For example, with keys [comment_module,
                // comment_module_son] the recursion gets [comment_module_son]; inside it, removing
                // the head leaves empty lists, so nesting stops at two levels.
                commentDtoSonList.get(0).setParentId(newsComment.getId());
                List<NewsComment> newsCommentSon = parseComment(module, rulerMap, commentDtoSonList, moduleKeySons);
                if(null != newsCommentSon && newsCommentSon.size() != 0){
                    // Replies are appended right after their parent, giving a depth-first order.
                    newsCommentList.addAll(newsCommentSon);
                }
            }
        }
        return newsCommentList;
    }

    /**
     * 解析每条评论
     * @param commentModule 单条评论
     * @param commentDto 规则
     * @return
     */
    private NewsComment parseComment(String commentModule, Map<String,UrlRuler> rulerMap, CommentDto commentDto){
        // 内容为null，不做处理
        String content = parseComment(commentModule, rulerMap.get(commentDto.getContent()));
        // A comment with blank content is dropped before an id is allocated, so it consumes no
        // counter value.
        if(StringUtils.isBlank(content)){
            return null;
        }
        // 昵称
        String nickname = parseComment(commentModule, rulerMap.get(commentDto.getNickname()));
        // 如果为空，就去背心里找
        if(StringUtils.isBlank(nickname)){
            // A random member of the Redis nickname set is used; if the set is empty or null, the
            // nickname stays as extracted (blank or null).
            Set<String> nicknameWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getNicknameSetKey());
            if(null != nicknameWaistcoat && nicknameWaistcoat.size() != 0){
                Object[] nicknameArray = nicknameWaistcoat.toArray();
                nickname = String.valueOf(nicknameArray[new Random().nextInt(nicknameArray.length)]);
            }
        }
        // 头像
        String head = parseComment(commentModule, rulerMap.get(commentDto.getHead()));

        if(StringUtils.isNotBlank(head)){
            // A scraped avatar is turned into an OSS URL under the article id with the head style
            // suffix; a fallback avatar from the Redis set is used as it is.
            head = aliYunOssService.getOssUrl(head, String.valueOf(commentDto.getSourceId()), "?x-oss-process=style/head");
        }else{
            // 头像为空
            Set<String> headWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getHeadImgSetKey());
            if(null != headWaistcoat && headWaistcoat.size() != 0){
                Object[] headArray = headWaistcoat.toArray();
                head = String.valueOf(headArray[new Random().nextInt(headArray.length)]);
            }
        }
        // 发布时间
        String time = parseComment(commentModule, rulerMap.get(commentDto.getTime()));
        Date date = null;
        if(StringUtils.isNotBlank(time)){
            try {
                // Only the yyyy-MM-dd HH:mm:ss format is accepted; on failure date stays null and
                // the deploy time becomes the current time.
                date = DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                logger.error("[parse comment] time parse error:",e);
            }
        }
        NewsComment newsComment = new NewsComment();
        //获取ID
        Long commentId = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
        newsComment.setId(commentId);
        newsComment.setParentId(commentDto.getParentId());
        newsComment.setSourceId(commentDto.getSourceId());
        // The suffix is derived from the article id, not from the comment id.
        newsComment.setSuffix(StringHelp.getSuffixModTen(commentDto.getSourceId()));
        newsComment.setContent(content);
        newsComment.setNickname(nickname);
        newsComment.setAuthImg(head);
        newsComment.setDeployTime(null == date ? new Date() : date);

        // 评论数量和赞扬数量 不管什么原因出现异常都不影响此条评论的数据
        try {
            // The reply count is read first, so a non-integer value throws before the praise count
            // is read, leaving both unset while the comment is still returned.
            String discuss = parseComment(commentModule, rulerMap.get(commentDto.getDiscuss()));
            if(StringUtils.isNotBlank(discuss)){
                newsComment.setCommentTimes(Integer.valueOf(discuss));
            }
            String praise = parseComment(commentModule, rulerMap.get(commentDto.getPraise()));
            if(StringUtils.isNotBlank(praise)){
                newsComment.setPraiseTimes(Integer.valueOf(praise));
            }
        } catch (Exception e) {
            logger.error("[parse comment]praise times parse error:",e);
        }
        return newsComment;
    }

    /**
     * 按规则解析评论中的单个字段
     * @param commentModule  评论根据规则解析出的单条评论
     * @param urlRuler 抓取规则
     * @return
     */
    private String parseComment(String commentModule, UrlRuler urlRuler){
        // A missing rule for an optional field gives null rather than an error.
        if(null == urlRuler){
            return null;
        }
        String info = AnalyzeUtils.parseHtmlStr(commentModule, urlRuler);
        // 条件转化和替换
        info = urlRulerProcessor.conditionValue(info, urlRuler, "");
        // emptyFlag 1 marks the field as required, and a blank result is then logged and returned
        // as null; for any other flag a blank value is returned as it is.
        if(null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag() && StringUtils.isBlank(info)){
            logger.error("[parse comment] that can not be empty is empty --> keyword:{},ruler:{},site:{}",urlRuler.getKeyword(),urlRuler.getRuler(),urlRuler.getSite());
            return null;
        }
        return info;
    }

}
