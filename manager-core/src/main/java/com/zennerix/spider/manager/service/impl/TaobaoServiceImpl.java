/*
 * Fetches a Taobao item's basic data and its picture-and-text description through configured URLs,
 * downloading each page with the download integration service and an optional proxy. info builds
 * the request URL, parses the JSON into TaobaoJsonDto, and convert copies item, price, sales, shop
 * and rating fields into a CommodityDetailDto. detail pulls image URLs and sizes out of the
 * description HTML through regex calls to the content integration service. Both public methods log
 * failures and return null instead of throwing.
 */
package com.zennerix.spider.manager.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.manager.constants.TaobaoConfig;
import com.zennerix.spider.manager.integration.service.ContentDealIntegrationService;
import com.zennerix.spider.manager.integration.service.DownloadIntegrationService;
import com.zennerix.spider.manager.model.dto.CommodityDetailDto;
import com.zennerix.spider.manager.model.dto.CommodityImageDto;
import com.zennerix.spider.manager.model.dto.taobao.TaobaoJsonDto;
import com.zennerix.spider.manager.model.dto.taobao.Value;
import com.zennerix.spider.manager.service.TaobaoService;
import com.google.common.collect.Lists;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 淘宝反解析实现类
 */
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
    public CommodityDetailDto info(Long id) {
        log.info("获取淘宝商品信息,商品id:[{}]",id);
        try {
            //参数化获取淘宝商品基本信息url
            String taoBaoInfoUrl = taobaoConfig.getInfoUrl() + "?data=" + URLEncoder.encode("{\"itemNumId\":\"" + id + "\"}", "UTF-8");
            TaobaoJsonDto taobaoJsonDto = JSONObject.parseObject(download(taoBaoInfoUrl), TaobaoJsonDto.class);

            // Any exception from encoding, download, parsing or convert, including a missing field
            // in the JSON, ends in the catch and a null result.
            return convert(taobaoJsonDto);
        } catch (Exception e) {
            log.error("获取商品信息失败,error:", e);
        }
        return null;
    }

    private CommodityDetailDto convert(TaobaoJsonDto taobaoJsonDto) {

        CommodityDetailDto commodityDetailDTO = new CommodityDetailDto();

        //item基本信息相关
        commodityDetailDTO.setCommodityId(taobaoJsonDto.getData().getItem().getItemId());
        commodityDetailDTO.setCommodityTitle(taobaoJsonDto.getData().getItem().getTitle());
        commodityDetailDTO.setImgUrlList(taobaoJsonDto.getData().getItem().getImages().stream().map(imgUrl -> StringUtils.join("https:", imgUrl)).collect(Collectors.toList()));

        //商品apiStack相关
        Value value = JSONObject.parseObject(taobaoJsonDto.getData().getApiStack().get(0).getValue(), Value.class);
        commodityDetailDTO.setSalesNum(value.getItem().getSellCount());
        // Only the lower bound of a price range is kept: "12.50-30.00" gives 12.5, and a single
        // price such as "8.00" is used whole.
        commodityDetailDTO.setReservePrice(Double.valueOf(value.getPrice().getPrice().getPriceText().split("-")[0]));


        //商家数据相关
        commodityDetailDTO.setShopName(taobaoJsonDto.getData().getSeller().getShopName());
        commodityDetailDTO.setShopIcon(StringUtils.join("https:", taobaoJsonDto.getData().getSeller().getShopIcon()));
        commodityDetailDTO.setShopUrl(StringUtils.join("https:", taobaoJsonDto.getData().getSeller().getTaoShopUrl()));
        commodityDetailDTO.setShopType(taobaoJsonDto.getData().getSeller().getShopType());
        //商家评分相关
        taobaoJsonDto.getData().getSeller().getEvaluates().forEach((evaluates) -> {

            //数字分数
            final String score = evaluates.getScore().trim();
            switch (evaluates.getType()) {
                //商品评分
                case "desc":
                    commodityDetailDTO.setCommodityScore(score);
                    break;
                //卖家服务
                case "serv":
                    commodityDetailDTO.setSellerScore(score);
                    break;
                //卖家发货速度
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
     * Returns an empty string for a blank URL or a blank page, so callers never get null from
     * here. In info, an empty body then causes an exception inside its try, which ends in a null
     * result.
     */
    private String download(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        log.info("proxy:{}", taobaoConfig.isProxy());
        String page = downloadIntegrationService.pageDownload(url, taobaoConfig.isProxy());
        return StringUtils.isBlank(page) ? "" : page;
    }


    @Override
    public List<CommodityImageDto> detail(Long id) {
        log.info("获取淘宝商品图文详情,商品id:[{}]",id);
        List<CommodityImageDto> imgs = Lists.newArrayList();
        try {
            //参数化获取淘宝商品详情url
            String taoBaoDetail = taobaoConfig.getDetailUrl() + "?data=" + URLEncoder.encode("{\"id\":\"" + id + "\"}", "UTF-8");
            // The description HTML is read from the pcDescContent string under data.
            String content = JSONObject.parseObject(download(taoBaoDetail)).getJSONObject("data").getString("pcDescContent");
            // Group "0" returns whole img tags, and each tag is matched again below for its src
            // and its size.
            final List<String> imgLabels = contentDealIntegrationService.regex(content, "<img.*?src=['|\"](.*?)['|\"].*?>", "0");
            for (String imgLabel : imgLabels) {
                try {
                    final CommodityImageDto commodityImageDTO = new CommodityImageDto();
                    final String imgUrl = contentDealIntegrationService.regex(imgLabel, "<img.*?src=['|\"](.*?)['|\"].*?>", "1").get(0);
                    commodityImageDTO.setUrl(StringUtils.join("https:", imgUrl));

                    // The size attribute has the form width x height; "750x400" gives a width of
                    // 750 and a height of 400.
                    final String size = contentDealIntegrationService.regex(imgLabel, "size=\"(.*?)\"", "1").get(0);
                    String[] hws = size.split("x");
                    commodityImageDTO.setWidth(hws[0]);
                    commodityImageDTO.setHeight(hws[1]);

                    imgs.add(commodityImageDTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return imgs;
        } catch (Exception e) {
            log.error("获取商品详情失败,error:", e);
            // A failure to download or parse the description itself returns null instead of a
            // partial or empty list.
            return null;
        }
    }
}
