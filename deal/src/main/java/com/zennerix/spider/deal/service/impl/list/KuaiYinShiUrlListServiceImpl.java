/*
 * Handles KuaiYinShi pages in three steps: it derives the next page URL, extracts list URLs from
 * HTML pages, and turns JSON detail responses into stored video records. Whether a page contains
 * the text video_url decides the branch: dealListUrl ignores such pages, and dealDetailUrl handles
 * only them. For each video in a detail response, the platform is picked from the origin URL and
 * the video id is pulled from the video's own video_url. That id is formatted with the configured
 * secret key and checked for an earlier record, and the video's URLs are rewritten from rulers
 * before it goes to the chosen persistence service.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.config.ProcessorConfig;
import com.zennerix.spider.deal.dal.service.UrlConfigService;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dto.VideoCount;
import com.zennerix.spider.deal.model.dto.VideoDto;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlListService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.ProcessorServiceFactory;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.RegexUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean named KUAIYINSHI_LIST; enabling ProcessorConfig as configuration
 * properties lets the secret key used in the duplicate check be injected below.
 */
@Service("KUAIYINSHI_LIST")
@Configuration
@EnableConfigurationProperties(ProcessorConfig.class)
public class KuaiYinShiUrlListServiceImpl implements UrlListService
{
    private static final Logger LOG = LoggerFactory.getLogger(KuaiYinShiUrlListServiceImpl.class);

    @Autowired
    private UrlConfigService urlConfigService;
    @Autowired
    private UrlRulerService urlRulerService;
    @Autowired
    protected ProcessorConfig processorConfig;
    @Autowired
    private ProcessorServiceFactory processorServiceFactory;
    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    /**
     * Key whose presence in the page text marks a JSON detail response rather than an HTML list
     * page; dealListUrl and dealDetailUrl split their work on it.
     */
    private static final String VIDEO_URL = "video_url";
    /**
     * Query parameter name that getVideoId reads for sources other than mei-pai and kuai-shou.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String RESULT_CODE = "code";
    private static final String RESULT_DATA = "data";
    private static final String CODE_SUCCESS = "200";

    /**
     * mei-pai
     */
    private static final String MEI_PAI = "mei-pai";
    /**
     * huo-shan
     */
    private static final String HUO_SHAN = "huo-shan";
    /**
     * dou-yin
     */
    private static final String DOU_YIN = "dou-yin";
    /**
     * kuai-shou
     */
    private static final String KUAI_SHOU = "kuai-shou";

    /**
     * Builds the single next-page URL from the current URL alone, passing it to conditionValue
     * both as the value to transform and as the fallback; pageInfo is not read, so the list always
     * holds exactly one entry.
     */
    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler)
    {
        // Start time used only for the elapsed milliseconds in the log line below.
        Long start = System.currentTimeMillis();
        List<String> nextUrls = Lists.newArrayList();
        String nextUrl = urlRulerProcessor.conditionValue(processorParameter.getUrl(),urlRuler,processorParameter.getUrl());
        nextUrls.add(StringHelp.clearUrl(nextUrl));

        LOG.info("【快音视解析下一页url】 --> serialNum:{},url:{},origin url:{},spend time {}ms",
                processorParameter.getSerialNum(),processorParameter.getUrl(),processorParameter.getOriginUrl(),
                (System.currentTimeMillis() - start));
        return nextUrls;
    }

    /**
     * Returns list URLs only for HTML pages: a page containing video_url is a detail response left
     * to dealDetailUrl, and a ruler without an expression also yields null. Each non-blank match
     * is passed through conditionValue with an empty fallback and then cleaned; blank matches are
     * dropped, so the result can be shorter than the parsed list.
     */
    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler)
    {
        if(pageInfo.indexOf(VIDEO_URL) != -1)
        {
            return null;
        }
        long start = System.currentTimeMillis();

        LOG.info("【快音视解析url列表】serialNum:{},url:{},origin_url:{}",processorParameter.getSerialNum(),processorParameter.getUrl(),
                processorParameter.getOriginUrl());
        if(StringUtils.isNotBlank(urlRuler.getRuler()))
        {
            List<String> listUrl = AnalyzeUtils.parseHtmlList(pageInfo,urlRuler);
            // No matches gives null rather than an empty list, the same signal the other exits
            // use.
            if(null == listUrl || listUrl.size() == 0)
            {
                return null;
            }
            List<String> videoListUrl = Lists.newArrayList();

            for(String url : listUrl)
            {
                if(StringUtils.isNotBlank(url))
                {
                    url = urlRulerProcessor.conditionValue(url,urlRuler,"");

                    videoListUrl.add(StringHelp.clearUrl(url));
                }
            }
            LOG.info("【快音视解析url列表】结束 --> serialNum:{},url:{},origin_url:{},spend time:{}ms",
                    processorParameter.getSerialNum(),processorParameter.getUrl(),processorParameter.getOriginUrl(),(System.currentTimeMillis() - start));
            return videoListUrl;
        }

        return null;
    }

    /**
     * Parses a detail JSON response and persists each video in it; the method always returns null
     * because its results go to the persistence service, not back as URLs.
     */
    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {
        // Missing DTO layers end the call quietly; the page text itself must be non-null for the
        // check that follows.
        if(null == processorDto || null == processorDto.getDealDto() || null == processorDto.getDealDto().getProcessorParameter())
        {
            return null;
        }
        if(processorDto.getDealDto().getPageInfo().indexOf(VIDEO_URL) == -1)
        {
            return null;
        }
        ProcessorParameter processorParameter = processorDto.getDealDto().getProcessorParameter();
        JSONObject jsonObject = JSONObject.parseObject(processorDto.getDealDto().getPageInfo());

        // The code is compared as text, so a response code sent as the number 200 or as the string
        // "200" passes either way.
        if(!CODE_SUCCESS.equals(String.valueOf(jsonObject.get(RESULT_CODE))))
        {
            LOG.error("【快音视解析详情url】video detail process error,the code is {},the url is {},the serial number is {}",jsonObject.get(RESULT_CODE),
                    processorParameter.getUrl(),processorParameter.getSerialNum());
            return null;
        }
        // The data node is turned back into JSON text so fastjson can bind it as a list of
        // VideoDto.
        String data = jsonObject.get(RESULT_DATA).toString();
        List<VideoDto> videoDtoList = JSONObject.parseArray(data,VideoDto.class);
        if(null == videoDtoList || videoDtoList.size() == 0)
        {
            return null;
        }
        // Config is looked up by serial number and origin URL; without a ruler site the image
        // ruler cannot be found, so the whole batch fails with an exception instead of skipping
        // items.
        UrlConfig urlConfig =  urlConfigService.getConfigBySerialNum(processorParameter.getSerialNum(),processorParameter.getOriginUrl());
        if(null == urlConfig || StringUtils.isBlank(urlConfig.getRulerSite()))
        {
            throw new BaseRunException("the url config is null,the processorParameter is "+processorParameter);
        }
        // The img_url ruler of that site later rewrites the avatar and cover image values and may
        // supply an image prefix.
        UrlRuler imgRuler = urlRulerService.getRulerByKeyWord(urlConfig.getRulerSite(),"img_url");
        if(null == imgRuler)
        {
            throw new BaseRunException("the ruler is null,the source url is "+processorParameter.getUrl()
                    +",the serial_num is "+processorParameter.getSerialNum());
        }
        // A persistence type set on the request parameter wins; otherwise the config's persistence
        // type picks the handler.
        PersistenceService persistenceService =
                persistenceHandlerContext.getInstance(null != processorParameter.getPersistenceEnum() ?
                        processorParameter.getPersistenceEnum().getName() : urlConfig.getPersistenceType());

        // The platform is resolved once for the whole batch from the origin URL, not per video.
        KUAI_YIN_SHI source = KUAI_YIN_SHI.getSource(processorParameter.getOriginUrl());
        for(VideoDto videoDto : videoDtoList)
        {
            Long start = System.currentTimeMillis();
            // The id is read from the video's original video_url before that field is overwritten
            // below; entries without an id are skipped.
            String videoId = getVideoId(videoDto.getVideo_url(),source.getSource());
            if(StringUtils.isBlank(videoId))
            {
                LOG.warn("【快音视】video id is null,the video info is {}",videoDto);
                continue;
            }
            //重复性判断
            String realVideoId = StringHelp.formatVideoId(videoId,processorConfig.getSecretKey());
            if(StringUtils.isBlank(realVideoId))
            {
                LOG.warn("【快音视】realVideoId is null,the video info is {}",videoDto);
                continue;
            }
            // The raw id is checked first, and the secret-key-formatted id only when the raw one
            // is not found, so a record stored under either form counts.
            RenewalModel renewalModel = persistenceService.isRenewal(videoId);
            if(null == renewalModel || !renewalModel.getExist())
            {
                renewalModel = persistenceService.isRenewal(realVideoId);
            }
            // Only an existing record with status 1 skips the video; an existing record with any
            // other status, or none, still goes on to persist.
            if(null != renewalModel && renewalModel.getExist() &&
                    null != renewalModel.getStatus() && 1 == renewalModel.getStatus())
            {
                LOG.warn("【快音视】video id is getUnRepeatSimHash,the video info is {}",videoDto);
                continue;
            }

            // The source URL keeps the raw platform id, while video_id and the rewritten video URL
            // carry the formatted id.
            String sourceUrl = StringHelp.clearUrl(source.getPrefix() + videoId);
            String videoUrl = conditionVideoUrl(videoDto.getVideo_url(),realVideoId,urlRuler);
            // The image prefix is set before the avatar and cover rewrites, and only when the
            // ruler defines one.
            if(StringUtils.isNotBlank(imgRuler.getPrefix()))
            {
                videoDto.setImgUlrPrefix(imgRuler.getPrefix());
            }
            videoDto.setAvatar(urlRulerProcessor.conditionValue(videoDto.getAvatar(),imgRuler,""));
            videoDto.setVideo_img(urlRulerProcessor.conditionValue(videoDto.getVideo_img(),imgRuler,""));
            videoDto.setVideo_url(videoUrl);
            videoDto.setSource_url(sourceUrl);
            videoDto.setVideo_id(realVideoId);
            videoDto.setSource(source.getSource());
            // The like count is copied from statistics only when they are present, and the channel
            // only when the config names one; otherwise the DTO's existing values stay.
            VideoCount videoCount = videoDto.getStatistics();
            if(null != videoCount)
                videoDto.setZan(videoCount.getZan());
            if(StringUtils.isNotBlank(urlConfig.getChannel()))
                videoDto.setChannel(urlConfig.getChannel());

            // A failed persist is logged with the video and the loop moves on, so one bad item
            // does not stop the rest of the batch.
            try {
                persistenceService.persist(videoDto,processorParameter);
            }catch (Exception e)
            {
                LOG.error("【快音视】video persist error,the video is {} ,the url is {},the serial number is {}",
                        videoDto,processorParameter.getUrl(),processorParameter.getSerialNum(),e);
            }

            LOG.info("【快音视】 serialNum:{},url:{},origin url:{},void_id:{},spend time {}ms",
                    processorParameter.getSerialNum(),processorParameter.getUrl(),processorParameter.getOriginUrl(),videoId,
                    (System.currentTimeMillis() - start));
        }

        return null;
    }

    /**
     * Puts the formatted id into a video URL. The ruler's replacement pattern must have at least
     * two capture groups, because the id is placed between groups 1 and 2. Prefix and suffix are
     * added afterwards, so the pattern sees only the raw URL. For example, pattern (.*id=)\w+(&.*)
     * on a?id=77&b with id X gives a?id=X&b. Any blank input or a null ruler gives an empty
     * string.
     */
    private String conditionVideoUrl(String videoUrl,String videoId,UrlRuler urlRuler)
    {
        if(StringUtils.isBlank(videoUrl) || StringUtils.isBlank(videoId) || null == urlRuler)
        {
            return "";
        }
        if(StringUtils.isNotBlank(urlRuler.getReplacement()))
        {
            videoUrl = videoUrl.replaceAll(urlRuler.getReplacement(),"$1"+videoId+"$2");
        }
        if(StringUtils.isNotBlank(urlRuler.getPrefix()))
        {
            videoUrl = urlRuler.getPrefix() + videoUrl;
        }
        if(StringUtils.isNotBlank(urlRuler.getSuffix()))
        {
            videoUrl = videoUrl + urlRuler.getSuffix();
        }
        return videoUrl;
    }

    /**
     * 获取视频的id
     */
    private String getVideoId(String videoUrl,String src)
    {
        // A blank URL yields null, which the caller treats as a reason to skip the video.
        if(StringUtils.isBlank(videoUrl))
            return null;
        String videoId;
        if(MEI_PAI.equals(src) || KUAI_SHOU.equals(src))
        {
            videoId = RegexUtils.getMatchingStr(videoUrl,"//.*/(.*?)\\.mp4",1);
        }else
        {
            // Only the text after the first ? is searched, and a URL without a query string gives
            // null. For example, play?line=0&video_id=v12 gives v12. A video_id pair without =
            // gives null, and a value stops at any further =.
            String [] urlArray = videoUrl.split("[?]");
            if(urlArray.length < 2)
                return null;
            videoId = null;
            String [] parameters = urlArray[1].split("&");
            for(String parameter : parameters)
            {
                String [] param = parameter.split("=");
                if(VIDEO_ID.equals(param[0].trim()))
                {
                    videoId = param.length > 1 ? param[1] : null;
                    break;
                }
            }
        }

        return videoId;
    }

    /**
     * 快音视前缀
     */
    private enum KUAI_YIN_SHI
    {
        /**
         * 美拍
         */
        MEI_PAI_PREFIX(MEI_PAI,"https://h5.kuaiyinshi.com/?source=mei-pai&video_id="),
        /**
         * 火山
         */
        HUO_SHAN_PREFIX(HUO_SHAN,"https://h5.kuaiyinshi.com/?source=huo-shan&video_id="),
        /**
         * 抖音
         */
        DOU_YIN_PREFIX(DOU_YIN,"https://h5.kuaiyinshi.com/?source=dou-yin&video_id="),
        /**
         * 快手
         */
        KUAI_SHOU_PREFIX(KUAI_SHOU,"https://h5.kuaiyinshi.com/?source=kuai-shou&video_id=");

        /**
         * Platform key, matched against the origin URL and stored on each video as its source.
         */
        private String source;

        /**
         * Detail page URL up to the video_id value; the raw id is appended to it to build
         * source_url.
         */
        private String prefix;

        KUAI_YIN_SHI(String source, String prefix)
        {
            this.source = source;
            this.prefix = prefix;
        }

        /**
         * Checks the origin URL for mei-pai, huo-shan and kuai-shou in that order and falls back
         * to dou-yin for anything else; originUrl must be non-null.
         */
        public static KUAI_YIN_SHI getSource(String originUrl)
        {
            if(originUrl.indexOf(MEI_PAI) != -1)
                return MEI_PAI_PREFIX;
            if(originUrl.indexOf(HUO_SHAN) != -1)
                return HUO_SHAN_PREFIX;
            if(originUrl.indexOf(KUAI_SHOU) != -1)
                return KUAI_SHOU_PREFIX;

            return DOU_YIN_PREFIX;
        }

        public String getSource() {
            return source;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
