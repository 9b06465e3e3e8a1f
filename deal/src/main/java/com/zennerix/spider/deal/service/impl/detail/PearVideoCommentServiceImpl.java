package com.zennerix.spider.deal.service.impl.detail;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.pearvideo.PearComment;
import com.zennerix.spider.deal.model.pearvideo.PearVideoComment;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 梨视频html格式的处理
 */
@Service("PEARVIDEO_DETAIL")
public class PearVideoCommentServiceImpl implements UrlDetailService {

    private final Logger LOG = LoggerFactory.getLogger(PearVideoCommentServiceImpl.class);

    @Autowired
    private RedisClient redisClient;


    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {


        Document document = Jsoup.parse(pageInfo);
        //评论li
        Elements commentLi = document.select("li.comm-li");

        if (null == commentLi) {
            LOG.info("[梨视频评论解析] 评论数据为空,serialNum:{},url:{}", processorParameter.getSerialNum(), processorParameter.getUrl());
            return null;

        }
        String sourceId = getSourceIdFromUrl(processorParameter.getUrl());
        //评论集合，父评论和子评论都放在其中
        List<PearComment> pearCommentList = Lists.newArrayList();

        for (Element li : commentLi) {
            //			每次循环都从父li开始 重新造一个父对象document 父评论
            Document liDoc = Jsoup.parse(li.toString());
            PearComment pearComment = new PearComment();

            Long id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
            pearComment.setId(id);
            pearComment.setSourceId(StringHelp.trim(sourceId));

            //      评论发布者
            Elements nick = liDoc.select("div.comm-name.userinfo");
            pearComment.setNickname(StringHelp.trim(nick.text()));


            //		评论内容
            Elements content = liDoc.select("div.comm-cont");
            pearComment.setContent(StringHelp.trim(content.text()));


            //		发布时间
            Elements dateTime = liDoc.select("div.comm-bd > div.comm-auto > span.date");
            String timeTemp = StringHelp.convertDateStrToStr(StringHelp.trim(dateTime.text()), "MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
            pearComment.setDeployTime(
                    DateUtils.parse(timeTemp, "yyyy-MM-dd HH:mm:ss"));

            //		点赞数
            Elements zan = liDoc.select("div.comm-bd > div.comm-auto > div.comm-auto-rt > span.zan");
            pearComment.setPraiseTimes(NumberUtils.toInt(StringHelp.trim(zan.text())));

            //		回复数
            Elements comment = liDoc.select("div.comm-bd > div.comm-auto > div.comm-auto-rt > span.ping");
            pearComment.setCommentTimes(NumberUtils.toInt(StringHelp.trim(comment.text())));

            //      父评论头像
            Elements img = liDoc.select("div.comm-hdimg.userinfo");
            String imgUrl = img.attr("style");
            // 从style中url(...)的括号里取出头像地址
            if (imgUrl.indexOf('(') != -1 && imgUrl.indexOf(')') != -1) {
                pearComment.setImage(imgUrl.substring(imgUrl.indexOf('(') + 1, imgUrl.indexOf(')')));
            }

            pearCommentList.add(pearComment);

            // 子评论
            Elements sonCommentLi = liDoc.select("li.reply-li");
            //		开始循环子评论 sonLi 子li
            if (null != sonCommentLi) {

                for (Element sonLi : sonCommentLi) {
                    PearComment SonComment = new PearComment();

                    //子评论ID
                    SonComment.setId(redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT"));
                    //父评论id
                    SonComment.setParentId(id);
                    //新闻ID
                    SonComment.setSourceId(StringHelp.trim(sourceId));
                    Document sonUlDoc = Jsoup.parse(sonLi.toString());

                    //子评论发布者
                    Elements sonNick = sonUlDoc.select("div.comm-reply-title.userinfo");
                    SonComment.setNickname(StringHelp.trim(sonNick.text()));

                    //子评论内容
                    Elements sonContent = sonUlDoc.select("div.comm-reply-cont.cont-toggle > span");
                    SonComment.setContent(StringHelp.trim(sonContent.text()));


                    //子评论时间
                    Elements sonDateTime = sonUlDoc.select("div.comm-auto > span");
                    String time = StringHelp.convertDateStrToStr(StringHelp.trim(sonDateTime.text()), "MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
                    SonComment.setDeployTime(DateUtils.parse(time, "yyyy-MM-dd HH:mm:ss"));

                    //子评论点赞数
                    Elements sonZan = sonUlDoc.select("div.comm-auto > div.comm-auto-rt > span.zan");
                    SonComment.setPraiseTimes(NumberUtils.toInt(StringHelp.trim(sonZan.text())));
                    pearCommentList.add(SonComment);
                }
            }

        }
        PearVideoComment pearVideoComment = new PearVideoComment();
        pearVideoComment.setCommentList(pearCommentList);
        return pearVideoComment;

    }


    /**
     * 问号之后的postId和contId拼接
     */
    private String getSourceIdFromUrl(String url) {
        String[] parameters = url.split("\\?");
        if (parameters.length != 2) {
            return "";
        }
        String[] paras = parameters[1].split("&");
        String postId = "";
        String countId = "";
        for (String para : paras) {
            String[] p = para.split("=");
            if (p.length == 2) {
                if ("postId".equals(p[0])) {
                    postId = p[1];
                }
                if ("contId".equals(p[0])) {
                    countId = p[1];
                }
            }
        }
        return postId + countId;
    }


}
