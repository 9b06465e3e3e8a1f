/*
 * Stores crawled news videos and their comments. persist checks the payload type: a
 * PearVideoComment's comment list goes to the comment table, and a list of VideoContent goes to
 * the video table. Before a video is kept, isRenewal looks for its contId in ten date-keyed Redis
 * repeat sets. After a successful batch insert, the new contIds are added to today's set, so both
 * methods rely on that family of sets for deduplication. Image URLs pass through the OSS service
 * with a style suffix, video IDs come from a Redis counter, and uploader nicknames and head images
 * are collected into two Redis sets.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.cache.constant.RepeatKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.service.NewsVideoCommentService;
import com.zennerix.spider.deal.dal.service.NewsVideoService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.NewsVideo;
import com.zennerix.spider.deal.model.dao.NewsVideoComment;
import com.zennerix.spider.deal.model.pearvideo.PearComment;
import com.zennerix.spider.deal.model.pearvideo.PearVideoComment;
import com.zennerix.spider.deal.model.pearvideo.UserInfo;
import com.zennerix.spider.deal.model.pearvideo.VideoContent;
import com.zennerix.spider.deal.model.pearvideo.VideoUrl;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 新闻视频持久化处理
 */
@Service("NEWSVIDEO_PERSISTENCE")
public class NewsVideoPersistenceServiceImpl implements PersistenceService {


    private final Logger LOG = LoggerFactory.getLogger(NewsVideoPersistenceServiceImpl.class);

    @Autowired
    private RedisClient redisClient;
    @Autowired
    private NewsVideoService newsVideoService;
    @Autowired
    private NewsVideoCommentService newsVideoCommentService;
    /**
     * Rewrites image sources into OSS URLs; each call passes the serial number and a style query,
     * head for avatars and video for covers.
     */
    @Resource(name ="aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;


    @Override
    public Long persist(Object o, ProcessorParameter processorParameter) {
        // Stays 1 when the payload is neither a PearVideoComment nor a List; when a save throws,
        // the exception is logged and the value held before it is returned.
        Long result = 1L;
        if(o instanceof PearVideoComment ){
            try{
                PearVideoComment pearVideoComment =  (PearVideoComment) o;
                result = saveNewsVideoComment(pearVideoComment.getCommentList(), processorParameter.getSerialNum());
            }catch (Exception e){
                LOG.info("[保存新闻视频评论]出错,url: {}  ", processorParameter.getUrl(),e);
            }
        }
        // This check runs independently of the one above; the List is cast unchecked to
        // VideoContent elements, so a list of another type fails while iterating and lands in the
        // catch below.
        if(o instanceof List ){
            try{
                LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
                long start = System.currentTimeMillis();
                List<VideoContent> newsVideos =  (List)o;
                result = saveNewsVideo(newsVideos, processorParameter.getSerialNum());
                LOG.info(MonitorConstant.MONITOR, "[保存新闻视频] --> serialNum:{},url:{},origin url:{},spend time {}ms {}",
                        processorParameter.getSerialNum(),
                        processorParameter.getUrl(),
                        processorParameter.getOriginUrl(),
                        System.currentTimeMillis()-start,
                        MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
            }catch (Exception e){
                LOG.info("[保存新闻视频]出错,url: {}  ", processorParameter.getUrl(),e);
            }
        }
        return result;
    }

    /**
     * 保存新闻视频评论
     * @param commentList
     * @param serialNum
     * @return
     */
    private Long saveNewsVideoComment(List<PearComment> commentList, String serialNum){
        // Returns 0 for a null or empty list without touching the database.
        if(null == commentList || commentList.size()==0){
            LOG.info("[保存新闻视频评论] 评论数据为空 ");
            return 0L;
        }

        List<NewsVideoComment> newsVideoComments = Lists.newArrayList();
        for (PearComment comment : commentList){
            NewsVideoComment newsVideoComment =  new NewsVideoComment();
            try{
                // Fields are copied by matching property names; if the copy or the OSS call
                // throws, only that comment is dropped and the rest still go into the batch.
                BeanUtils.copyProperties(comment,newsVideoComment);
                String img = newsVideoComment.getImage();
                if(StringUtils.isNotBlank(img)){
                    newsVideoComment.setImage(aliYunOssService.getOssUrl(img, serialNum,"?x-oss-process=style/head"));
                }
                newsVideoComments.add(newsVideoComment);
            }catch (Exception e){
                LOG.info("[保存新闻视频评论] 属性复制失败",e);
            }
        }

        // Reached with an empty list when every comment failed to convert, in which case nothing
        // is inserted.
        if(null == newsVideoComments || newsVideoComments.size() ==0 ){
            LOG.info("[保存新闻视频评论] 获取评论数据为空 ");
            return 0L;
        }
        Integer result = newsVideoCommentService.batchInsert(newsVideoComments);
        // A null count from the batch insert is reported as 0.
        return null == result ? 0L: result.longValue();
    }

    /**
     * 保存新闻视频
     * @param newsVideos
     * @param serialNum
     * @return
     */
    private Long saveNewsVideo(List<VideoContent> newsVideos, String serialNum) {
        // Ends as the ID of the last video built in this batch, 0 if the batch insert fails, or 1
        // when every item already existed; for example, three new videos given IDs 41, 42 and 43
        // return 43.
        Long result = 1L;
        List<NewsVideo> newsVideoList = Lists.newArrayList();
        Set<String> contIds = Sets.newHashSet();
        for(VideoContent videoContent : newsVideos){
            RenewalModel renewalModel = isRenewal(StringHelp.trim(videoContent.getContId()));
            //如果数据已经存在则不保持，直接抛弃
            if(renewalModel.getExist()){
                LOG.info("[保存新闻视频] countId {} 已经存在 ",videoContent.getContId());
                continue;
            }
            // Collected only for the repeat set written after a successful insert.
            contIds.add(StringHelp.trim(videoContent.getContId()));

            NewsVideo newsVideo = new NewsVideo();

            //使用 reids 生成Id
            result = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(),"NEWSVIDEO");
            if(null == result){
                result =StringHelp.getUUIDHashCode(14);
            }

            newsVideo.setId(result);
            newsVideo.setUrlCode(StringHelp.trim(videoContent.getContId()));
            newsVideo.setCommentTimes(StringHelp.trim(videoContent.getCommentTimes()));
            // Post ID and contId are concatenated, e.g. post 7 and contId 1234 give 71234.
            newsVideo.setCountId(StringHelp.trim(videoContent.getPostId())+StringHelp.trim(videoContent.getContId()));

            // Spaces are stripped from the picture URL; a blank result stores an empty string
            // instead of calling OSS.
            String imgUrl = StringHelp.trim(videoContent.getPic()).replaceAll(" ","");
            newsVideo.setImage(StringUtils.isBlank(imgUrl) ? "" :  aliYunOssService.getOssUrl(imgUrl, serialNum,"?x-oss-process=style/video") );
            newsVideo.setPraiseTimes(StringHelp.trim(videoContent.getPraiseTimes()));
            newsVideo.setSummary(StringHelp.trim(videoContent.getSummary()));
            newsVideo.setTitle(StringHelp.trim(videoContent.getName()));
            // Deploy time is the moment of saving, not a time taken from the source data.
            newsVideo.setDeployTime(new Date());
            UserInfo userInfo =  videoContent.getUserInfo();
            if(null != userInfo){
                String userImg =  StringHelp.trim(userInfo.getPic()).replaceAll(" ","");
                newsVideo.setUserImg(StringUtils.isBlank(userImg) ? "" : aliYunOssService.getOssUrl(userImg, serialNum,"?x-oss-process=style/head") );
                newsVideo.setUserName(StringHelp.trim(userInfo.getNickname()));
            }
            // When userInfo is null the name and head image stay unset and addWaistcoat ignores
            // them.
            addWaistcoat(WaistcoatKeyConstant.getNicknameSetKey(),newsVideo.getUserName());
            addWaistcoat(WaistcoatKeyConstant.getHeadImgSetKey(),newsVideo.getUserImg());

            List<VideoUrl> videoUrls = videoContent.getVideos();
            // Each source URL is routed to a slot by its file-name suffix; a suffix matching none
            // fills no slot, and a later URL with the same suffix overwrites an earlier one.
            for(VideoUrl videoUrl : videoUrls){
                String url = videoUrl.getUrl();
                if(StringUtils.isBlank(url)){
                    continue;
                }
                // Only the ld variant sets the duration.
                if(url.endsWith("ld.mp4")){
                    newsVideo.setUrl1(url.replaceAll(" ",""));
                    newsVideo.setSize1(videoUrl.getFileSize());
                    newsVideo.setDuration(videoUrl.getDuration());
                }
                if(url.endsWith("sd.mp4")){
                    newsVideo.setUrl2(url.replaceAll(" ",""));
                    newsVideo.setSize2(videoUrl.getFileSize());
                }
                // A name ending in fhd.mp4 also ends with hd.mp4, so it is excluded here and
                // handled only by the next check; a-fhd.mp4 fills url4 while a-hd.mp4 fills url3.
                if(url.endsWith("hd.mp4") && !url.endsWith("fhd.mp4")){
                    newsVideo.setUrl3(url.replaceAll(" ",""));
                    newsVideo.setSize3(videoUrl.getFileSize());
                }
                if(url.endsWith("fhd.mp4")){
                    newsVideo.setUrl4(url.replaceAll(" ",""));
                    newsVideo.setSize4(videoUrl.getFileSize());
                }
            }
            newsVideo.setSerialNum(serialNum);
            newsVideoList.add(newsVideo);
        }

        if(CollectionUtils.isNotEmpty(newsVideoList)){
            Integer insert = newsVideoService.batchInsert(newsVideoList);
            // A null or zero insert count returns 0 and skips the repeat-set update, so these
            // contIds are not marked as seen.
            if(null == insert || 0 == insert) {
                LOG.info("[保存新闻视频]批量保存失败");
                return 0L;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("[保存新闻视频]保存 {} 调记录",insert);
            }

            String[] repeatContIds = new String[contIds.size()];
            // The contIds go into today's repeat set with a ten-day value in seconds (864000),
            // matching the ten dates isRenewal checks.
            redisClient.sadd(
                    RepeatKeyConstant.getNewsVideoRepeatKey(DateUtils.format("yyyyMMdd")),
                    null,
                    (int) TimeUnit.DAYS.toSeconds(10),
                    contIds.toArray(repeatContIds));
        }
        return result;
    }

    /**
     * 添加马甲包
     * @param key
     * @param value
     */
    private void addWaistcoat(String key, String value){
        // Blank keys or values are ignored.
        if(StringUtils.isBlank(key) || StringUtils.isBlank(value)){
            return;
        }
        // Membership is checked first and the value is added only when absent.
        if(!redisClient.sismember(key,value)){
            redisClient.sadd(key,value);
        }
    }


    /**
     * 根据唯一属性判断是否已经存在
     * @param repeatField
     * @return
     */
    @Override
    public RenewalModel isRenewal(String repeatField) {
        RenewalModel renewalModel = new RenewalModel();
        renewalModel.setExist(false);
        // A blank field is reported as existing so the caller drops it; the loop below can only
        // leave it true.
        if( StringUtils.isBlank(repeatField)) {
            renewalModel.setExist(true);
        }
        String dateStr ;
        // 检查当天及之前九天的去重集合
        for(int i =0 ; i> -10;i--){
            try {
                dateStr = DateUtils.getDate(DateUtils.format("yyyyMMdd"), i,"yyyyMMdd");
                if(redisClient.sismember( RepeatKeyConstant.getNewsVideoRepeatKey(dateStr), repeatField )){
                    renewalModel.setExist(true);
                    return renewalModel;
                }
            } catch (ParseException e) {
                // A date parse failure skips that day only, and the search continues with the next
                // one.
                LOG.info("[新闻视频去重出错] countId  {} ",repeatField, e);
            }
        }
        return renewalModel;
    }

    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        // Status updates are not supported here; the method always returns null.
        return null;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        // Listing is not supported here; the method always returns null.
        return null;
    }
}
