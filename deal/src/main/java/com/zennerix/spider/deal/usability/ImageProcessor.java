/*
 * Extracts image URLs from HTML with a parse rule, uploads each image to OSS, rewrites the HTML to
 * point at the stored copies, and picks thumbnail images. uploadImage builds a map from the
 * original URL to its ImageModel, with null when no OSS URL came back. replaceImgUrl and
 * getAnyImgUrl both consume that map, so uploadImage has to run before them. isSuitable applies
 * the size and aspect limits that decide which images qualify as thumbnails.
 */
package com.zennerix.spider.deal.usability;

import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.RegexUtils;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImageProcessor {

    @Resource(name = "aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Autowired
    private UrlRulerProcessor rulerUtils;

    @Autowired
    private ConditionHandlerProcessor conditionHandlerProcessor;
    /**
     * Thumbnail candidates must be at least 300 pixels wide and, when the height is known, at
     * least 300 pixels tall.
     */
    private final int IMAGE_MINIMUM_WIDTH = 300;
    private final int IMAGE_MINIMUM_HEIGHT = 300;
    /**
     * Bounds for width divided by height: 0.4 for tall images up to 2.5 for wide ones.
     */
    private final float IMAGE_WIDTH_RATIO = 0.4f;
    private final float IMAGE_HEIGHT_RATIO = 2.5f;

    /**
     * 上传图片，匹配正文中的图片，然后上传到oss中
     *
     * @param htmlInfo        正文
     * @param urlRuler        解析规则
     * @param serialNum       流水号
     * @param isQRCodeEnable  二维码识别是否启用
     * @return 原图url oss返回图片信息
     */
    public Map<String, ImageModel> uploadImage(String htmlInfo, UrlRuler urlRuler, String serialNum, boolean isQRCodeEnable){
        final Map<String, ImageModel> imageMap = Maps.newHashMap();
        if(null == urlRuler || StringUtils.isBlank(urlRuler.getRuler()) || StringUtils.isBlank(htmlInfo)){
            return imageMap;
        }

        List<String> imgUrls = AnalyzeUtils.parseHtmlList(htmlInfo, urlRuler);
        if(null == imgUrls || imgUrls.size() <= 0){
            return imageMap;
        }

        for(String imgUrl : imgUrls) {
            // Each raw extracted URL is processed once, because the map key is the URL before
            // conditions run and not the rewritten one.
            if(imageMap.containsKey(imgUrl)){
                continue;
            }

            // The rule's conditions may rewrite the URL before upload. A blank result skips the
            // image, so it gets no map entry and stays untouched in the HTML.
            String url = rulerUtils.conditionValue(imgUrl,urlRuler,"");
            if(StringUtils.isNotBlank(url)){
                ImageModel imageModel = aliYunOssService.getImageInfo(url, serialNum, isQRCodeEnable);
                if(null != imageModel && StringUtils.isNotBlank(imageModel.getOssUrl())){
                    imageMap.put(imgUrl, imageModel);
                }else {
                    // A null value marks a failed upload, so replaceImgUrl later strips this URL
                    // from the text.
                    imageMap.put(imgUrl, null);
                }
            }
        }

        return imageMap;
    }

    /**
     * 替换正文，把正文的图片链接替换成oss的链接
     *
     * @param htmlInfo  正文
     * @param imgUrlMap 图片信息
     * @return
     */
    public String replaceImgUrl(String htmlInfo, Map<String, ImageModel> imgUrlMap){
        if(StringUtils.isBlank(htmlInfo) || null == imgUrlMap || imgUrlMap.isEmpty()){
            return htmlInfo;
        }


        Set<Map.Entry<String, ImageModel>> imgMap = imgUrlMap.entrySet();
        for (Map.Entry<String, ImageModel> img : imgMap){
            //上传失败的图片从正文中移除
            if(null != img.getValue()){
                // String.replace swaps every occurrence of the original URL, not just the first.
                htmlInfo = htmlInfo.replace(img.getKey(), img.getValue().getOssUrl());
            }else {
                htmlInfo = htmlInfo.replace(img.getKey(), "");
            }
        }

        return htmlInfo;
    }

    /**
     * 获取文章中的若干张图片,图片宽度必须300以上，png和gif按开关决定是否使用
     *
     * @param imgMap
     * @return
     */
    public String getAnyImgUrl(Map<String, ImageModel> imgMap, int any, boolean isPngEnable, boolean isGifEnable) {
        // Delegates to the longer overload with an empty HTML string.
        return getAnyImgUrl("", imgMap, any, isPngEnable, isGifEnable);
    }

    public String getAnyImgUrl(String htmlInfo, Map<String, ImageModel> imgMap, int any, boolean isPngEnable, boolean isGifEnable) {
        if(MapUtils.isEmpty(imgMap)){
            return "";
        }

        Set<String> imageUrls = imgMap.keySet();
        StringBuffer imgUrl = new StringBuffer();
        int i = 0;
        // When the map comes from uploadImage it is a HashMap, so the chosen images follow hash
        // order rather than page order.
        for(String imageUrl : imageUrls){
            ImageModel imageModel =  imgMap.get(imageUrl);
            if(null == imageModel){
                continue;
            }

            String ossUrl = imageModel.getOssUrl();
            if(StringUtils.isBlank(ossUrl)){
                continue;
            }


            // A missing width becomes -1 and a missing height becomes 1, and both fail isSuitable:
            // -1 is under 300, and 1 is positive but under 300.
            int width = null == imageModel.getWidth() ? -1 : imageModel.getWidth().intValue();
            int height = null == imageModel.getHeight() ? 1 : imageModel.getHeight().intValue();
            // PNG and GIF are detected only by the OSS URL suffix. Images flagged as QR codes are
            // always excluded.
            if(isSuitable(width, height) && (isPngEnable || !ossUrl.endsWith("png")) && (isGifEnable || !ossUrl.endsWith("gif")) && !imageModel.getQrCode()){
                imgUrl.append(ossUrl + "?x-oss-process=style/thumbnail").append(";");

                // If any is zero or negative, the first accepted image already makes i >= any, so
                // one image is still returned.
                i++;
                if(i >= any){
                    break;
                }
            }
        }

        // Drops the trailing separator, so "a?x-oss-process=style/thumbnail;" becomes
        // "a?x-oss-process=style/thumbnail".
        if(imgUrl.length() > 0){
            imgUrl.setLength(imgUrl.length() - 1);
        }

        return imgUrl.toString();
    }

    /**
     * Collects the src URLs of img tags whose declared pixel width passes isSuitable, and returns
     * null for blank input.
     */
    private Set<String> filterImgStyle(String htmlInfo) {
        if(StringUtils.isBlank(htmlInfo)){
            return null;
        }
        Set<String> anyImages = Sets.newHashSet();
        List<String> imgLabels = RegexUtils.getMatchingList(htmlInfo, "<img.*?>", "0", true);
        for (String imgLabel : imgLabels){
            String url = RegexUtils.getMatchingStr(imgLabel, "src=[\"|'](.*?)[\"|']", 1);
            if(anyImages.contains(url)){
                continue;
            }

            String widthStr = null;
            if(imgLabel.indexOf("style=") != -1){
                widthStr = RegexUtils.getMatchingStr(imgLabel, "width:\\s*?(\\d+)\\s*?px", 1);
            }

            // If both forms are present, the width attribute overrides the width taken from the
            // style.
            if(imgLabel.indexOf("width=") != -1){
                widthStr = RegexUtils.getMatchingStr(imgLabel, "width=[\"|'](\\d+)px[\"|']", 1);
            }

            // isNumeric is false for null, so tags without a readable width are skipped.
            if(!StringUtils.isNumeric(widthStr)){
                continue;
            }

            int width = Integer.valueOf(widthStr);
            // Height -1 means only the width is checked.
            if(isSuitable(width, -1)){
                anyImages.add(url);
            }
        }

        return anyImages;
    }

    /**
     * Example: 600x400 gives a ratio of 1.5 and passes, while 300x900 gives 0.33, which is below
     * 0.4, and fails. A height of zero or less skips both height checks.
     */
    private boolean isSuitable(int width, int height) {
        if(width < IMAGE_MINIMUM_WIDTH){
            return false;
        }

        if(height > 0 && height < IMAGE_MINIMUM_HEIGHT){
            return false;
        }

        if(height > 0){
            float ratio = width * 1.0f / height;
            if(ratio < IMAGE_WIDTH_RATIO || ratio > IMAGE_HEIGHT_RATIO){
                return false;
            }
        }

        return true;
    }
}
