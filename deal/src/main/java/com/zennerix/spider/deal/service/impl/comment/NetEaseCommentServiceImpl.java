/*
 * Converts a NetEase hot-comment JSONP response into NewsComment records for the news item
 * identified by id. The wrapper is first stripped and the numeric-keyed objects are rewritten into
 * arrays so fastjson can bind the text to NetEastCommentDto. Every comment then gets a
 * Redis-generated id. The reply chains in commentIds are resolved to parent ids using those new
 * ids. Finally, each comment with content is turned into a NewsComment, with fallback nicknames
 * and avatars taken from Redis sets or generated.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.neteast.NetEastCommentDto;
import com.zennerix.spider.deal.model.neteast.NetEastCommentInfo;
import com.zennerix.spider.deal.model.neteast.NetEastCommentUser;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 网易评论处理类
 */
@Service("NETEASE_COMMENT")
public class NetEaseCommentServiceImpl implements CommentService {

    private Logger logger = LoggerFactory.getLogger(NetEaseCommentServiceImpl.class);

    @Resource(name="aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Autowired
    private RedisClient redisClient;

    @Override
    public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long id, Map<String, UrlRuler> rulerMap) {
        if(StringUtils.isBlank(htmlInfo)){
            return null;
        }
        // id为空了，也不做下面逻辑了
        if(null == id){
            return null;
        }

        // Removes the hotList( wrapper and "digits": keys, then turns {{ and }} into array
        // brackets. For example,
        // hotList({"comments":{"11":{"content":"a"},"12":{"content":"b"}}}); becomes
        // {"comments":[{"content":"a"},{"content":"b"}]}.
        String json = htmlInfo.replace("hotList(","").replace(");", "").replaceAll("\"\\d+\":","").replace("}}","}]").replace("{{","[{");

        try {
            NetEastCommentDto netEastCommentDto = JSONObject.parseObject(json, NetEastCommentDto.class);
            List<NewsComment> newsComments = parseComment(id, netEastCommentDto);
            // The persistence type is set only when at least one comment was built; an empty
            // result is logged and null is returned.
            if(null != newsComments && newsComments.size() != 0){
                processorParameter.setPersistenceEnum(PersistenceEnum.NEWSCOMMENT);
                return newsComments;
            }
            logger.error("[Netease parse comment]parse comment null,serial number is {},url is {},news id is {}", processorParameter.getSerialNum(), processorParameter.getUrl(), id);
        } catch (Exception e) {
            // The stack trace is logged at error level, and the raw response only when debug
            // logging is enabled.
            logger.error("[Netease parse comment]parse json error,serial number is {},url is {},news id is {}", processorParameter.getSerialNum(), processorParameter.getUrl(), id, e);
            if(logger.isDebugEnabled()){
                logger.debug("html -->" + htmlInfo);
            }
        }
        return null;
    }


    /**
     * 解析评论
     * @param id 文章id
     * @param netEastCommentDto 评论信息
     * @return
     */
    private List<NewsComment> parseComment(Long id, NetEastCommentDto netEastCommentDto){

        if(null == netEastCommentDto){
            return null;
        }
        List<NetEastCommentInfo> commentInfoList = netEastCommentDto.getComments();
        if(CollectionUtils.isEmpty(commentInfoList)){
            return null;
        }

        // This must run before the loop, because it assigns the generated ids that both id and
        // parentId are copied from.
        setParentId(commentInfoList, netEastCommentDto.getCommentIds());

        List<NewsComment> newsComments = Lists.newArrayList();
        for(NetEastCommentInfo commentInfo : commentInfoList){
            // 评论为空，跳过
            if(StringUtils.isBlank(commentInfo.getContent())){
                continue;
            }
            NewsComment newsComment = new NewsComment();
            newsComment.setId(commentInfo.getId());
            newsComment.setSuffix(StringHelp.getSuffixModTen(id));
            newsComment.setSourceId(id);
            newsComment.setParentId(commentInfo.getParentId());
            newsComment.setContent(commentInfo.getContent());
            // 解析时间
            Date date = null;
            try {
                // A missing or differently formatted createTime falls back to the current time.
                date = DateUtils.parse(commentInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                logger.warn("[Netease parse comment] date time parse error",e);
            }
            newsComment.setDeployTime(null == date ? new Date() : date);
            // 点赞次数
            newsComment.setPraiseTimes(commentInfo.getVote());
            // 解析用户信息
            NetEastCommentUser userInfo = commentInfo.getUser();
            // A named user keeps its nickname, and its avatar only when present; the Redis
            // fallback applies only when the user or nickname is missing.
            if(null != userInfo && !StringUtils.isBlank(userInfo.getNickname())){
                // 昵称
                newsComment.setNickname(userInfo.getNickname());
                // 头像处理
                if(StringUtils.isNotBlank(userInfo.getAvatar())){
                    newsComment.setAuthImg(aliYunOssService.getOssUrl(userInfo.getAvatar(), String.valueOf(id), "?x-oss-process=style/head"));
                }
            }else{
                // 昵称 走 背心逻辑
                Set<String> nicknameWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getNicknameSetKey());
                if(null != nicknameWaistcoat && nicknameWaistcoat.size() != 0){
                    Object[] nicknameArray = nicknameWaistcoat.toArray();
                    newsComment.setNickname(String.valueOf(nicknameArray[new Random().nextInt(nicknameArray.length)]));

                    // 头像
                    Set<String> headWaistcoat = redisClient.smembers(WaistcoatKeyConstant.getHeadImgSetKey());
                    if(null != headWaistcoat && headWaistcoat.size() != 0){
                        Object[] headArray = headWaistcoat.toArray();
                        newsComment.setAuthImg(String.valueOf(headArray[new Random().nextInt(headArray.length)]));
                    }
                }else{
                    // 如果背心里没有，就随机生成
                    newsComment.setNickname("用户" + StringHelp.getUUIDHashCode(6));
                }

            }
            newsComments.add(newsComment);
        }

        return newsComments;
    }


    /**
     * 设置每条评论的parentId
     * @param comments 评论信息
     * @param commentIds 对应关系
     */
    private void setParentId(List<NetEastCommentInfo> comments, List<String> commentIds){
        Map<String, NetEastCommentInfo> maps = Maps.newHashMap();
        for(NetEastCommentInfo commentInfo: comments){
            // 先生成自己的id
            commentInfo.setId(redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT"));
            maps.put(commentInfo.getCommentId(),commentInfo);
        }

        for(String commentId : commentIds){
            // Each entry is a comma-separated chain of platform ids whose first id is the parent.
            // For example, "101,102,103" gives both 102 and 103 the generated id of 101 as
            // parentId.
            String[] ids = commentId.split(",");
            // 对应关系小于两个,就不需要关系了
            if(ids.length <= 1){
                continue;
            }
            NetEastCommentInfo parentComment = maps.get(ids[0]);
            // A chain whose first id is not among the parsed comments is ignored.
            if(null == parentComment){
                continue;
            }
            for(int i=1;i<ids.length;i++){
                if(null != maps.get(ids[i])){
                    maps.get(ids[i]).setParentId(parentComment.getId());
                }
            }
        }
    }
}
