/*
 * Stores crawled WeChat official-account articles as a NewsWechat header and a NewsWechatContent
 * body through NewsWeChatService, after rejecting blank titles, empty bodies and duplicates.
 * Duplicate detection uses similarity hashes from RepeatService keyed by the page URL, and video
 * posts with little text are fingerprinted by title alone. The fingerprint is added only after the
 * insert succeeds, and updateStatus later adds or removes it as an article's review status
 * changes. Dependencies arrive through the constructor and are held in final fields.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.constant.WechatConstant;
import com.zennerix.spider.deal.dal.service.NewsWeChatService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.NewsWechat;
import com.zennerix.spider.deal.model.dao.NewsWechatContent;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信公众号内容持久化服务实现类
 * <p>
 * 保存微信公众号内容到数据库
 *
 */
@Service("WECHAT_PERSISTENCE")
public class WeChatPersistenceServiceImpl implements PersistenceService {
    private Logger logger = LoggerFactory.getLogger(WeChatPersistenceServiceImpl.class);


    private final NewsWeChatService newsWechatService;

    private final RepeatService repeatService;

    private final UrlRulerProcessor rulerUtils;


    @Autowired
    public WeChatPersistenceServiceImpl(NewsWeChatService newsWechatService, RepeatService repeatService, UrlRulerProcessor rulerUtils) {
        this.newsWechatService = newsWechatService;
        this.repeatService = repeatService;
        this.rulerUtils = rulerUtils;
    }

    /**
     * 内容持久化
     *
     * @param contentObject   内容的map格式Map<String,String>
     * @param processorParameter 处理参数
     * @return Long 固定返回0
     */
    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {
        logger.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
        Long res = 0L;
        // The map is cast without a guard, so a non-Map contentObject throws ClassCastException
        // out of persist instead of being logged.
        Map<String, String> result = (Map<String, String>) contentObject;
        // The timer starts before validation, so the logged time includes the checks, the
        // duplicate lookup and the insert.
        Long start = System.currentTimeMillis();
        NewsWechat newsWechat = new NewsWechat();
        newsWechat.setSerialNum(processorParameter.getSerialNum());
        NewsWechatContent newsWechatContent = new NewsWechatContent();
        String title = result.get(WechatConstant.TITLE);
        if (StringUtils.isBlank(title)) {
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.TITLE_EMPTY_ERROR, "title为空"));
            return res;
        }
        String doc = result.get(WechatConstant.CONTENT);
        // The blank test runs first, so judgeLen never receives null, and a true result from
        // judgeLen rejects the body as empty.
        if (StringUtils.isBlank(doc) || rulerUtils.judgeLen(doc)) {
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.CONTENT_EMPTY_ERROR, "内容为空"));
            return res;
        }
        Map<String,String> simHashMap;
        // A video post may carry little text, so when the text Jsoup extracts from the HTML is
        // under 20 characters, only the URL and title form the fingerprint. For example, a video
        // with the caption "Watch" (5 characters) is deduplicated by title alone, while one with a
        // long description also uses the body.
        if(doc.contains("<video")){
            String docTxt = Jsoup.parse(doc).text();
            if(docTxt.length()<20){
                simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(),title.trim());
            }else{
                simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(),title.trim(),doc.trim());
            }
        }else{
            simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(), title.trim(), doc.trim());
        }
        // An empty map means a stored article already matches; otherwise the map holds the
        // fingerprints reused after the insert.
        if(null==simHashMap||simHashMap.isEmpty()){
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_DUPLICATE_ERROR, "内容已经存在"));
            return res;
        }
        newsWechatContent.setContent(doc.trim());
        newsWechat.setTitle(title.trim());
        // Author, source and WeChat account name become "" when blank, so the entity never holds
        // null for them.
        newsWechat.setAuthor(StringUtils.isBlank(result.get(WechatConstant.AUTHOR)) ? "" : result.get(WechatConstant.AUTHOR).trim());
        newsWechat.setChannel(StringUtils.trimToEmpty(result.get(WechatConstant.CHANNEL)));
        newsWechat.setDeployTime(StringUtils.trimToEmpty(result.get(WechatConstant.DEPLOY_TIME)));
        newsWechat.setRegion(StringUtils.trimToEmpty(result.get(WechatConstant.REGION)));
        newsWechat.setSource(StringUtils.isBlank(result.get(WechatConstant.SOURCE)) ? "" : result.get(WechatConstant.SOURCE).trim());
        newsWechat.setWechatMp(StringUtils.isBlank(result.get(WechatConstant.WECHAT_MP)) ? "" : result.get(WechatConstant.WECHAT_MP).trim());
        // These later setters overwrite the channel and region set from the WechatConstant keys
        // above, so the literal "channel" and "region" entries decide the stored values.
        newsWechat.setChannel(StringUtils.trimToEmpty(result.get("channel")));
        //过滤掉0无区域
        newsWechat.setRegion("0".equals(result.get("region")) ? null : StringUtils.trimToEmpty(result.get("region")));
        newsWechat.setImgUrl(StringUtils.trimToEmpty(result.get("img_url")));
        try {
            newsWechatService.insertNewsAndContent(newsWechat, newsWechatContent, processorParameter);
            //插入成功后保存至repeatService中
            repeatService.addSimHash(processorParameter.getUrl(),simHashMap,new Date());
            logger.info(MonitorConstant.MONITOR, "【保存微信公众号内容结束】 --> serialNum:{},url:{},origin url:{},spend time {}ms {}", processorParameter.getSerialNum(), processorParameter.getUrl(), processorParameter.getOriginUrl(), (System.currentTimeMillis() - start),MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        } catch (BaseRunException e) {
            logger.error(MonitorConstant.MONITOR, "save wechat news error,the serial_num is {},the url is {} {}", processorParameter.getSerialNum(), processorParameter.getUrl(),MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
        } catch (Exception e) {
            logger.error(MonitorConstant.MONITOR, "save wechat news content error,the serial_num is {},the url is {} {}", processorParameter.getSerialNum(), processorParameter.getUrl(),MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
        }
        return res;
    }

    @Override
    public RenewalModel isRenewal(String url) {
        return null;
    }

    /**
     * 自定义审核修改状态
     *
     * @param ids 微信公众号内容ID
     * @param status 状态，为1时重新加入去重缓存，否则从去重缓存中移除
     * @return Integer 修改成功的数量
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        int i = 0;
        // ids must not be null, and status is unboxed in the comparison below, so a null status
        // throws.
        for (Long id:ids){
            Map<String,String> newsWeChat = newsWechatService.findNewsById(id);
            if(null == newsWeChat || newsWeChat.isEmpty()){
                logger.warn("【修改状态】微信新闻为空,id:{}",id);
                continue;
            }
            NewsWechat newsWechat = new NewsWechat();
            newsWechat.setId(id);
            newsWechat.setStatus(status);
            newsWechat.setModifyTime(new Date());
            newsWechatService.updateWechatById(newsWechat);
            // A status other than 1 removes the URL-keyed fingerprint using the stored
            // modify_time; status 1 re-adds it stamped with the new modify time.
            if (1 != status){
                //删除缓存中的信息
                repeatService.removeSimHash(newsWeChat.get("url"),newsWeChat.get("title"),newsWeChat.get("content"),newsWeChat.get("modify_time"));
            }else{
                repeatService.addSimHash(newsWeChat.get("url"),newsWeChat.get("title"),newsWeChat.get("content"),newsWechat.getModifyTime());
            }
            // Each id whose record is found is counted, even if updateWechatById changes nothing.
            i += 1;
        }
        return i;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return newsWechatService.findList(contentDto);
    }
}
