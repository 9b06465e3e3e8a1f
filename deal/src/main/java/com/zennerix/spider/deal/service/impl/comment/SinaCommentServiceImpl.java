/*
 * Turns a Sina comment JSON response into NewsComment rows for one news item. parseComment parses
 * the payload, indexes cmntlist by mid, converts each entry through convertToNewsComment, then
 * links replies to parents in a second pass. Conversion takes each row id from a Redis counter and
 * writes it back onto the source Comment, so the parent pass must run after the conversion pass.
 * Nicknames and avatar URLs are filled from, and added to, Redis waistcoat sets.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.sina.Comment;
import com.zennerix.spider.deal.model.sina.SinaComment;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Maps;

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
 * 新浪评论解析
 *
 */
@Service("SINA_COMMENT")
public class SinaCommentServiceImpl implements CommentService {

    private Logger logger = LoggerFactory.getLogger(SinaCommentServiceImpl.class);

    @Autowired
    private RedisClient redisClient;

    @Resource(name = "aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Override
    public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long newsId,
            Map<String, UrlRuler> rulerMap) {
        // Keyed by mid so the parent pass can tell whether a comment was converted into a row.
        Map<String,NewsComment> newsCommentMap = Maps.newHashMap();
        // 转换成实体类
        SinaComment sinaComment = JSONObject.parseObject(htmlInfo, SinaComment.class);
        // A payload that does not parse, or has no result or cmntlist, gives null rather than an
        // empty list.
        if (null == sinaComment || null == sinaComment.getResult() || null == sinaComment.getResult().getCmntlist()) {
            return null;
        }
        Map<String, Comment> commentMap = commentListToMap(sinaComment.getResult().getCmntlist());
        if (commentMap.isEmpty()){
            return null;
        }
        // 初始化评论
        for (String mid:commentMap.keySet()){
            // Comments with blank content convert to null and are left out, so they get no row and
            // are never linked as children.
            NewsComment newsComment = convertToNewsComment(commentMap.get(mid),newsId) ;
            if (null == newsComment){
                continue;
            }
            newsCommentMap.put(mid, newsComment);
        }
        // 将父id也设置进去
        for (String mid:commentMap.keySet()){
            // 获取对应的评论
            Comment comment =  commentMap.get(mid);
            //父亲id
            String parentMId = comment.getParent();
            // Both checks are needed: the parent mid must be in this response and the child must
            // have a row. For example, a reply whose parent mid is not in cmntlist keeps no parent
            // id. The parent's id is the Redis id written onto its Comment during conversion.
            if (commentMap.containsKey(parentMId) && newsCommentMap.containsKey(mid)){
                newsCommentMap.get(mid).setParentId(commentMap.get(parentMId).getId());
            }
        }
        // The list follows HashMap iteration order, not the order of cmntlist.
        return Lists.newArrayList(newsCommentMap.values());
    }

    /**
     * A null comment or blank content returns null before an id is taken, so skipped comments use
     * up no counter value.
     */
    private NewsComment convertToNewsComment(Comment comment, Long id){
        if (comment == null) {
            return null;
        }
        if (StringUtils.isBlank(comment.getContent())){
            return null;
        }
        NewsComment newsComment = new NewsComment();
        // id
        Long commentId = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
        newsComment.setId(commentId);
        newsComment.setSourceId(id);
        newsComment.setSuffix(StringHelp.getSuffixModTen(id));
        //  内容
        newsComment.setContent(comment.getContent());
        //昵称 为空时从背心组随机取，不为空时使用原昵称并加入背心组
        if (StringUtils.isBlank(comment.getNick())) {
            //昵称背心组
            Set<String> nicknameWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getNicknameSetKey());
            // With no nickname, a random member of the nickname waistcoat set is used; if that set
            // is missing or empty, the nickname stays unset.
            if(null!=nicknameWaistcoat && nicknameWaistcoat.size() !=0){
                Object[] nicknameArray = nicknameWaistcoat.toArray();
                newsComment.setNickname(String.valueOf(nicknameArray[new Random().nextInt(nicknameArray.length)]));
            }
        }else {
            newsComment.setNickname(StringHelp.trim(comment.getNick()));
            addWaistcoat(WaistcoatKeyConstant.getNicknameSetKey(),StringHelp.trim(comment.getNick()));
        }
        String head = "";
        if (StringUtils.isNotBlank(comment.getFace())) {
            // The stored avatar is an OSS URL built from the face source, the news id and a head
            // style suffix. That URL, not the source, goes into the head waistcoat set.
            head = aliYunOssService.getOssUrl(comment.getFace(), String.valueOf(id),"?x-oss-process=style/head");
            addWaistcoat(WaistcoatKeyConstant.getHeadImgSetKey(),head);
        } else {
            Set<String> headWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getHeadImgSetKey());
            if(null!=headWaistcoat && headWaistcoat.size() !=0){
                Object[] headArray = headWaistcoat.toArray();
                head = String.valueOf(headArray[new Random().nextInt(headArray.length)]);
            }
        }
        newsComment.setAuthImg(head);
        // 发布时间
        newsComment.setDeployTime(null==comment.getTime()?new Date():DateUtils.convertStringToDate(comment.getTime(),"yyyy-MM-dd HH:mm:ss"));
        // 点赞数
        newsComment.setPraiseTimes(Integer.valueOf(comment.getAgree()));
        // Writing the Redis id back lets parseComment look up a child's parentId from its parent's
        // Comment.
        comment.setId(commentId);
        return newsComment;
    }

    /**
     * Later entries with the same mid overwrite earlier ones, so duplicates give one row.
     */
    private Map<String, Comment> commentListToMap(List<Comment> comments){
        Map<String,Comment> commentMap = Maps.newHashMap();
        comments.forEach(comment -> {
            commentMap.put(comment.getMid(),comment);
        });
        return commentMap;
    }

    /**
     * Adds value to the Redis set at key only when it is not already a member; a blank key or
     * value is ignored.
     */
    private void addWaistcoat(String key,String value) {
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return ;
        }
        if (!(redisClient.sismember(key, value))) {
            redisClient.sadd(key, value);
        }
    }
}
