/*
 * Fetches item data from a remote mobile item-detail API through the shared download service,
 * using the proxy setting from TaobaoConfig. info downloads the detail JSON and maps seller,
 * price, score and image fields into a CommodityDetailDTO. detail downloads the description HTML
 * and pulls each img tag's URL and size into CommodityImageDTOs. Both methods log failures and
 * return null instead of throwing.
 */
package com.zennerix.spider.manager.service.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.manager.facade.model.CommodityDetailDTO;
import com.zennerix.spider.manager.facade.model.CommodityImageDTO;
import com.zennerix.spider.manager.integration.prod.service.ContentDealIntegrationService;
import com.zennerix.spider.manager.integration.prod.service.DownloadIntegrationService;
import com.zennerix.spider.manager.model.dto.taobao.TaobaoJsonDto;
import com.zennerix.spider.manager.model.dto.taobao.Value;
import com.zennerix.spider.manager.service.config.TaobaoConfig;
import com.zennerix.spider.manager.service.service.TaobaoService;
import com.google.common.collect.Lists;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaobaoServiceImpl implements TaobaoService {

    private static final Logger log = LogManager.getLogger(TaobaoServiceImpl.class);

    @Autowired
    private TaobaoConfig taobaoConfig;
    @Autowired
    private DownloadIntegrationService downloadIntegrationService;
    @Autowired
    private ContentDealIntegrationService contentDealIntegrationService;

    @Override
    public CommodityDetailDTO info(Long id) {
        log.info("获取淘宝商品信息,商品id:[{}]", id);
        try {
            // The item id goes into a small JSON object that is URL-encoded as the data query
            // parameter.
            String taoBaoInfoUrl = "https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?data=" + URLEncoder.encode("{\"itemNumId\":\"" + id + "\"}", "UTF-8");
            // download returns "" when nothing comes back. fastjson parses that to null, so
            // convert then fails and the catch below returns null.
            TaobaoJsonDto taobaoJsonDto = JSONObject.parseObject(download(taoBaoInfoUrl), TaobaoJsonDto.class);
            return convert(taobaoJsonDto);
        } catch (Exception e) {
            log.error("获取商品信息失败,error:", e);
            return null;
        }
    }

    /**
     * 淘宝Json转换为自定义的商品信息
     *
     * @param taobaoJsonDto 淘宝Json实体
     * @return 商品信息
     */
    private CommodityDetailDTO convert(TaobaoJsonDto taobaoJsonDto) {
        CommodityDetailDTO commodityDetailDTO = new CommodityDetailDTO();
        commodityDetailDTO.setCommodityId(taobaoJsonDto.getData().getItem().getItemId());
        commodityDetailDTO.setCommodityTitle(taobaoJsonDto.getData().getItem().getTitle());
        commodityDetailDTO.setImgUrlList(taobaoJsonDto.getData().getItem().getImages().stream().map(imgUrl -> StringUtils.join("https:", imgUrl)).collect(Collectors.toList()));
        // The first apiStack entry holds its payload as a JSON string. It is parsed a second time
        // to get the sales count and price.
        Value value = JSONObject.parseObject(taobaoJsonDto.getData().getApiStack().get(0).getValue(), Value.class);
        commodityDetailDTO.setSalesNum(value.getItem().getSellCount());
        commodityDetailDTO.setShopName(taobaoJsonDto.getData().getSeller().getShopName());
        // A price range such as "19.90-29.90" keeps only its lower bound, 19.90. A single price
        // with no "-" is used whole.
        commodityDetailDTO.setReservePrice(Double.valueOf(value.getPrice().getPrice().getPriceText().split("-")[0]));
        commodityDetailDTO.setShopIcon(StringUtils.join("https:", taobaoJsonDto.getData().getSeller().getShopIcon()));
        commodityDetailDTO.setShopUrl(StringUtils.join("https:", taobaoJsonDto.getData().getSeller().getTaoShopUrl()));
        commodityDetailDTO.setShopType(taobaoJsonDto.getData().getSeller().getShopType());
        // Each seller evaluation is sent by its type: desc to the item score, serv to the seller
        // score and post to the logistics score. Other types are ignored, and scores are trimmed
        // first.
        taobaoJsonDto.getData().getSeller().getEvaluates().forEach(evaluates -> {
            String score = evaluates.getScore().trim();
            switch (evaluates.getType()) {
                case "desc":
                    commodityDetailDTO.setCommodityScore(score);
                    break;
                case "serv":
                    commodityDetailDTO.setSellerScore(score);
                    break;
                case "post":
                    commodityDetailDTO.setLogisticsScore(score);
                    break;
                default:
                    break;
            }
        });
        return commodityDetailDTO;
    }

    /**
     * 下载
     *
     * @param url 下载的链接
     * @return 下载的内容
     */
    private String download(String url) {
        // Blank input or a blank page both give "" rather than null. Callers therefore always get
        // a string to parse.
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // The proxy flag is read from config on each call and not cached.
        log.info("proxy:{}", taobaoConfig.isProxy());
        String page = downloadIntegrationService.pageDownload(url, taobaoConfig.isProxy());
        return StringUtils.isBlank(page) ? "" : page;
    }

    @Override
    public List<CommodityImageDTO> detail(Long id) {
        log.info("获取淘宝商品图文详情,商品id:[{}]", id);
        List<CommodityImageDTO> imgs = Lists.newArrayList();
        try {
            // Same encoding scheme as info, but the description endpoint takes the item id under
            // the key "id".
            String taoBaoDetail = "https://h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc/6.0/?data=" + URLEncoder.encode("{\"id\":\"" + id + "\"}", "UTF-8");
            String content = JSONObject.parseObject(download(taoBaoDetail)).getJSONObject("data").getString("pcDescContent");
            // Group "0" returns each whole img tag. Each tag is then searched again on its own for
            // its src and size.
            List<String> imgLabels = contentDealIntegrationService.regex(content, "<img.*?src=['|\"](.*?)['|\"].*?>", "0");
            for (String imgLabel : imgLabels) {
                try {
                    CommodityImageDTO commodityImageDTO = new CommodityImageDTO();
                    // Group "1" of the same pattern is the src value, which is given the "https:"
                    // scheme like the images in convert.
                    commodityImageDTO.setUrl(StringUtils.join("https:", contentDealIntegrationService.regex(imgLabel, "<img.*?src=['|\"](.*?)['|\"].*?>", "1").get(0)));
                    // The size attribute is width "x" height. For example, size="750x1000" gives
                    // width 750 and height 1000.
                    String[] hws = contentDealIntegrationService.regex(imgLabel, "size=\"(.*?)\"", "1").get(0).split("x");
                    commodityImageDTO.setWidth(hws[0]);
                    commodityImageDTO.setHeight(hws[1]);
                    imgs.add(commodityImageDTO);
                } catch (Exception e) {
                    // The inner catch drops only the failing tag, such as one with no size
                    // attribute, and keeps the images already collected.
                    e.printStackTrace();
                }
            }
            // An empty list means the description held no usable img tags. null, from the outer
            // catch, means the download or the JSON lookup failed.
            return imgs;
        } catch (Exception e) {
            log.error("获取商品详情失败,error:", e);
            return null;
        }
    }

}
