/*
 * Converts a Tencent comment JSON response into NewsComment rows, putting original comments and
 * their replies into one list. parseComment first patches empty arrays that the model expects as
 * objects, then parses the payload. It needs both a non-empty oriCommList and a non-empty
 * userList, and otherwise logs the page and returns null. coverToNewsComment recurses through
 * repCommList, keyed by comment id, and each row takes its id from a Redis counter. Nicknames and
 * avatars come from the user map or from random members of Redis waistcoat sets, and present ones
 * are added to those sets.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.tencent.Comment;
import com.zennerix.spider.deal.model.tencent.TencentComment;
import com.zennerix.spider.deal.model.tencent.User;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 腾讯评论解析
 *
 */
@Service("TENCENT_COMMENT")
public class TencentCommentServiceImpl implements CommentService {

    private Logger logger = LoggerFactory.getLogger(TencentCommentServiceImpl.class);

    @Autowired
    private RedisClient redisClient;

    @Resource(name = "aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Override
    public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long id, Map<String, UrlRuler> rulerMap) {
        // 特殊处理，评论`"repCommList":[],`改成对象
        if (htmlInfo.contains("\"repCommList\":[],")) {
            // The model holds repCommList as a map, so an empty JSON array is rewritten to an
            // empty object before parsing. Only the form followed by a comma matches, so
            // "repCommList":[]} at the end of an object is left unchanged.
            htmlInfo = htmlInfo.replace("\"repCommList\":[],","\"repCommList\":{},");
        }
        if (htmlInfo.contains("\"userList\":[],")) {
            // The same rewrite for userList, which is also read into a map.
            htmlInfo = htmlInfo.replace("\"userList\":[],", "\"userList\":{},");
        }
        // 转换成实体类
        TencentComment tencentComment = JSONObject.parseObject(htmlInfo,TencentComment.class);
        if(null==tencentComment || null == tencentComment.getData()){
            return null;
        }
        List<Comment> comments = tencentComment.getData().getOriCommList();
        Map<String, List<Comment>> replies = tencentComment.getData().getRepCommList();
        Map<String, User> users = tencentComment.getData().getUserList();
        // The user map must be non-empty even though a missing user for a single comment is
        // handled later; repCommList may be null.
        if(!CollectionUtils.isEmpty(comments) && !MapUtils.isEmpty(users)) {
            //评论 回复转化成newsComment对象
            return coverToNewsComment(comments,replies,users,id);
        }else{
            logger.warn("【处理腾讯评论】,评论data为空，页面内容为:{}",htmlInfo);
        }
        return null;
    }

    /**
     * Replies are added before their parent, so comment A with reply R gives R, A. A missing time
     * becomes now; otherwise it is read as epoch milliseconds.
     */
    private List<NewsComment> coverToNewsComment(List<Comment> comments,Map<String, List<Comment>> repComments ,Map<String, User> users,Long id){
        List<NewsComment> newsComments = Lists.newArrayList();
        for (Comment comment:comments){
            NewsComment newsComment = new NewsComment();
            //内容
            newsComment.setContent(comment.getContent().replaceAll("\r|\n|\t"," "));
            //赞数量
            newsComment.setPraiseTimes(comment.getUp());
            //回复数
            newsComment.setCommentTimes(comment.getRepnum());
            //发布时间
            newsComment.setDeployTime(null==comment.getTime()?new Date():new Date(Long.valueOf(comment.getTime())));
            //昵称
            User user =  users.get(comment.getUserId());
            // A missing user or blank nick falls back to a random waistcoat nickname, or to none
            // if that set is missing or empty.
            if (null != user && !StringUtils.isBlank(user.getNick())){
                newsComment.setNickname(user.getNick());
                addWaistcoat(WaistcoatKeyConstant.getNicknameSetKey(),StringHelp.trim(user.getNick()));
            }else{
                //昵称背心组
                Set<String> nicknameWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getNicknameSetKey());
                if(null!=nicknameWaistcoat && nicknameWaistcoat.size() !=0){
                    Object[] nicknameArray = nicknameWaistcoat.toArray();
                    newsComment.setNickname(String.valueOf(nicknameArray[new Random().nextInt(nicknameArray.length)]));
                }
            }
            //头像
            if (null != user && !StringUtils.isBlank(user.getHead())){
                // Stored as an OSS URL built from the source head, the news id and a head style
                // suffix; that URL is what goes into the head set.
                newsComment.setAuthImg(aliYunOssService.getOssUrl(user.getHead(), String.valueOf(id),"?x-oss-process=style/head"));
                addWaistcoat(WaistcoatKeyConstant.getHeadImgSetKey(),newsComment.getAuthImg());
            }else{
                Set<String> headWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getHeadImgSetKey());
                if(null!=headWaistcoat && headWaistcoat.size() !=0){
                    Object[] headArray = headWaistcoat.toArray();
                    newsComment.setAuthImg(String.valueOf(headArray[new Random().nextInt(headArray.length)]));
                }
            }
            // id
            Long commentId = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
            // Taken before recursing so the replies can point to this id.
            newsComment.setId(commentId);
            newsComment.setSourceId(id);
            newsComment.setSuffix(StringHelp.getSuffixModTen(id));
            // 不为空的时候，设置父类
            if (0 != comment.getRepnum() && null!=repComments && CollectionUtils.isNotEmpty(repComments.get(comment.getId()))){
                List<NewsComment> replyLists = coverToNewsComment(repComments.get(comment.getId()),repComments,users,id);
                // Every returned row, including replies to replies, ends with parentId set to this
                // comment's id, because this loop overwrites what the deeper call set.
                for (NewsComment reply : replyLists) {
                    reply.setParentId(commentId);
                }
                newsComments.addAll(replyLists);
            }
            newsComments.add(newsComment);
        }
        return newsComments;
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
