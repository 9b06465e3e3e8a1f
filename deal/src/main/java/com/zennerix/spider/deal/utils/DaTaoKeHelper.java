/*
 * Builds request URLs from item links: it takes an item id from a query string, forms a template
 * lookup URL from that id, and URL-encodes a JSON payload as the data parameter of a coupon
 * endpoint.
 */
package com.zennerix.spider.deal.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;

public class DaTaoKeHelper {

    public static String getItemId(String itemUrl) {
        // Splitting on = and & makes the id whatever follows the first = up to the next separator:
        // "/item?id=17820768" gives "17820768", and a URL without = or & returns null.
        String[] items = itemUrl.split("[=&]");
        if (items.length >= 2) {
            return items[1];
        }
        return null;

    }


    public static String getRecommentWordsUrl(String itemUrl) {
        String itemId = getItemId(itemUrl);
        if (StringUtils.isBlank(itemId)) {
            return null;
        }
        return "http://www.dataoke.com/gettpl?gid=" + itemId;
    }

    /**
     * 根据返回的json数据获取到优惠券链接地址
     *
     * @param jsonString
     * @return
     */
    public static String getCouponInfoUrl(String jsonString) {
        StringBuffer sb = new StringBuffer();
        sb.append("https://acs.m.taobao.com/h5/mtop.alimama.union.hsf.mama.coupon.get/1.0/?")
                .append("data").append("=").append(new String(URLCodec.encodeUrl(null, jsonString.getBytes(StandardCharsets.UTF_8))));
        return sb.toString();
    }

    /**
     * Manual check that prints the id parsed from a sample path.
     */
    public static void main(String[] args) throws DecoderException {
        String itemUrl = "/item?id=17820768";
        System.out.println(getItemId(itemUrl));

    }
}
