/*
 * Validates a crawled WeChat article map, rejects duplicates through a similarity-hash check, and
 * stores the article header and body through WechatNewsDbService. persist checks emptiness, title,
 * content length and duplication in that order. It then builds WechatNews and WechatNewsContent
 * from the trimmed map values, inserts both and records the fingerprint under the account name.
 * updateStatus later reads stored articles back by id and storage suffix, writes the new status,
 * and adds or removes the same fingerprint so the duplicate cache follows the review status.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.WechatNewsDbService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.WechatNews;
import com.zennerix.spider.deal.model.dao.WechatNewsContent;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WECHATNEWS_PERSISTENCE")
public class WeChatNewsPersistenceServiceImpl implements PersistenceService {
    private Logger logger = LoggerFactory.getLogger(WeChatNewsPersistenceServiceImpl.class);


    @Autowired
    private WechatNewsDbService wechatNewsDbService;

    @Autowired
    private RepeatService repeatService;

    @Autowired
    private UrlRulerProcessor rulerUtils;

    /**
     * @param contentObject 内容的map格式Map<String,String>
     * @param processorParameter 处理参数
     * @return Long 固定返回0
     */
    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {
        logger.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
        Long result = 0L;
        Map<String, String> content = null;
        try{
            // A non-Map object fails this cast; content then stays null and the check below
            // rejects it.
            content = (Map<String, String>) contentObject;
        }catch (Exception e){
            logger.warn("参数转换失败");
        }

        if (null == content || content.isEmpty()) {
            logger.error(MonitorConstant.MONITOR, "保存参数为空 {}" ,MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, null));
            return result;
        }
        String title = content.get("title");
        if (StringUtils.isBlank(title)) {
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.TITLE_EMPTY_ERROR, null));
            return result;
        }
        String doc = content.get("content");
        // judgeLen runs only after the blank check, so it never sees a null body, and a true
        // result is logged as an empty-content error.
        if (StringUtils.isBlank(doc) || rulerUtils.judgeLen(doc)) {
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.CONTENT_EMPTY_ERROR, null));
            return result;
        }
        // A null or empty map from the repeat service means the URL, title and body match an
        // already stored article. A non-empty map carries the fingerprints that are saved after
        // the insert.
        Map<String,String> simHashMap = repeatService.getUnRepeatSimHash(processorParameter.getUrl(), title.trim(), doc.trim());
        if(null==simHashMap || simHashMap.isEmpty()){
            logger.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_DUPLICATE_ERROR, null));
            return result;
        }
        WechatNews wechatNews = new WechatNews();
        WechatNewsContent wechatNewsContent = new WechatNewsContent();

        wechatNews.setSerialNum(processorParameter.getSerialNum());
        wechatNews.setTitle(title.trim());
        wechatNewsContent.setContent(doc.trim());
        // Each optional field is set only when non-blank, so a missing key leaves the entity's
        // property unset rather than empty.
        if(StringUtils.isNotBlank(content.get("name"))){
            wechatNews.setName(content.get("name").trim());
        }
        if(StringUtils.isNotBlank(content.get("account"))){
            wechatNews.setAccount(content.get("account").trim());
        }
        if(StringUtils.isNotBlank(content.get("channel"))){
            wechatNews.setChannel(content.get("channel").trim());
        }
        if(StringUtils.isNotBlank(content.get("region"))){
            wechatNews.setRegion(content.get("region").trim());
        }
        if(StringUtils.isNotBlank(content.get("img_url"))){
            wechatNews.setImgUrl(content.get("img_url").trim());
        }
        if(StringUtils.isNotBlank(content.get("author"))){
            wechatNews.setAuthor(content.get("author").trim());
        }
        if(StringUtils.isNotBlank(content.get("deploy_time"))){
            wechatNews.setDeployTime(content.get("deploy_time").trim());
        }
        if(StringUtils.isNotBlank(content.get("keyword"))){
            wechatNews.setKeyword(content.get("keyword").trim());
        }
        // Source falls back to the account name when the map has no source.
        if(StringUtils.isNotBlank(content.get("source"))){
            wechatNews.setSource(content.get("source").trim());
        }else if(StringUtils.isNotBlank(content.get("name"))){
            wechatNews.setSource(content.get("name").trim());
        }
        try {
            // The timer starts here, so the logged time covers only the insert and the fingerprint
            // write.
            long start = System.currentTimeMillis();
            wechatNewsDbService.insertNewsAndContent(wechatNews, wechatNewsContent,processorParameter);
            // Fingerprints are keyed by account name and recorded only after the insert returns.
            // If the insert throws, the cache is not updated and the same article can be saved on
            // a later run.
            repeatService.addSimHash(wechatNews.getName(),simHashMap,new Date());
            logger.info(MonitorConstant.MONITOR, "保存微信新闻数据 --> serialNum:{},spend time {}ms {}", processorParameter.getSerialNum(), (System.currentTimeMillis()-start),MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        } catch (Exception e) {
            logger.error(MonitorConstant.MONITOR, "保存微信新闻数据错误 --> serial_num:{} {}", processorParameter.getSerialNum(),MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
        }
        // Success and every rejection alike return 0, so the outcome is visible only in the
        // monitor logs.
        return result;
    }

    @Override
    public RenewalModel isRenewal(String url) {
        return null;
    }

    /**
     * 自定义审核修改状态
     *
     * @param ids  微信新闻ID
     * @param status 状态，为1时重新加入去重缓存，否则从去重缓存中移除
     * @return Integer 修改成功的数量
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        // ids and status must be non-null: the loop iterates the array, and status is unboxed in
        // the comparison below.
        int i = 0;
        for (Long id:ids){
            //取id对10取模的绝对值作为后缀
            String suffix = String.valueOf(Math.abs(id % 10));
            Map<String,String> oldNews = wechatNewsDbService.findNewsById(id, suffix);
            if(null == oldNews || oldNews.isEmpty()){
                logger.warn("微信新闻为空,id:{}",id);
                continue;
            }
            WechatNews news = new WechatNews();
            news.setSuffix(suffix);
            news.setStatus(status);
            news.setId(id);
            news.setModifyTime(new Date());
            wechatNewsDbService.updateNewsById(news);
            // Any status other than 1 removes the fingerprint using the stored modify_time; status
            // 1 re-adds it with the new modify time set above.
            if (1 != status){
                //删除缓存中的信息
                repeatService.removeSimHash(oldNews.get("name"),oldNews.get("title"),oldNews.get("content"),oldNews.get("modify_time"));
            }else{
                repeatService.addSimHash(oldNews.get("name"),oldNews.get("title"),oldNews.get("content"),news.getModifyTime());
            }
            // The count includes every found id, whether or not updateNewsById changed a row.
            i += 1;
        }
        return i;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return wechatNewsDbService.listContent(contentDto);
    }
}
