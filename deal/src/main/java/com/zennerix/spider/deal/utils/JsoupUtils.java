/*
 * Extracts strings from HTML with CSS-selector rules held in JsoupName objects, which getJsoup
 * builds from a JSON array. select and selectList treat the rule list as ordered alternatives:
 * each rule is tried on the page until one yields content, and that rule's nextStep is then
 * applied to the content as if it were a new page. Each attempt parses the page again and empties
 * the elements named by the rule's remove configs. It then returns text, outer HTML or an
 * attribute value, depending on the rule's return type and attribute. A failed remove check or a
 * null match makes a rule count as yielding nothing.
 */
package com.zennerix.spider.deal.utils;

import com.alibaba.fastjson.JSONArray;
import com.zennerix.spider.constant.processor.JsoupReturnTypeEnum;
import com.zennerix.spider.deal.config.JsoupName;
import com.zennerix.spider.deal.config.JsoupName.JsoupRemoveConfig;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * jsoup工具类
 */
public class JsoupUtils {

    /**
     * Returns the first non-empty result among the rules, or null when the list is null or empty
     * or no rule yields content. When the winning rule has a nextStep, the recursive call's result
     * is returned as is, so a failing nextStep gives null without trying later rules. A chain of
     * nextSteps is followed to its end.
     */
    public static String select(String pageInfo, List<JsoupName> JsoupNameList) {
        if (CollectionUtils.isEmpty(JsoupNameList)) {
            return null;
        }
        for (JsoupName jsoupName : JsoupNameList) {
            String match = jsoupName.getMatch();
            List<JsoupRemoveConfig> jsoupRemoveConfigList = jsoupName.getRemove();
            String attribute = jsoupName.getAttribute();

            // An empty string from parse, such as an attribute missing on every matched element,
            // counts the same as null and moves on to the next rule.
            String  content = parse(match, attribute, jsoupRemoveConfigList, pageInfo, jsoupName.getReturnType());
            if (StringUtils.isNotEmpty(content)) {
                JsoupName nextStep = jsoupName.getNextStep();
                if (nextStep != null){
                    return select(content, Lists.newArrayList(nextStep));
                }
                return content;
            } else {
                continue;
            }

        }
        return null;
    }

    /**
     * List counterpart of select: the first rule whose parseList result has at least one entry
     * wins. With a nextStep, each entry is run through select on its own, so the returned list
     * keeps the same size and order and holds null wherever the next step found nothing.
     */
    public static List<String> selectList(String pageInfo, List<JsoupName> JsoupNameList) {
        if (CollectionUtils.isEmpty(JsoupNameList)) {
            return null;
        }
        for (JsoupName jsoupName : JsoupNameList) {

            String match = jsoupName.getMatch();
            List<JsoupRemoveConfig> remove = jsoupName.getRemove();
            String attribute = jsoupName.getAttribute();
            // A selector that matches no elements gives an empty list, which counts as a miss just
            // like null.
            List<String> contentList = parseList(match, attribute, remove, pageInfo, jsoupName.getReturnType());

            if (CollectionUtils.isNotEmpty(contentList)) {
                JsoupName nextStep = jsoupName.getNextStep();
                if (nextStep != null){
                    List<String> contentResultList = Lists.newArrayList();
                    for (String content : contentList){
                        String selectContent = select(content, Lists.newArrayList(nextStep));
                        contentResultList.add(selectContent);
                    }
                    return contentResultList;
                }
                return contentList;
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * Parses a JSON array of rule objects into JsoupName instances with fastjson, mapping object
     * keys onto JsoupName's properties.
     */
    public static List<JsoupName> getJsoup(String jsoupRuler){
        return JSONArray.parseArray(jsoupRuler, JsoupName.class);
    }



    /**
     * Only the HTML return type produces markup; any other value, including null, falls through to
     * text extraction.
     */
    private static String parse(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo, JsoupReturnTypeEnum type) {

        if (JsoupReturnTypeEnum.HTML.equals(type)){
            return parseHtml(match, attribute, remove, pageInfo);
        } else {
            return parseText(match, attribute, remove, pageInfo);
        }

    }

    private static String parseHtml(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo) {
        Document document = Jsoup.parse(pageInfo);
        // 去除相关依赖标签
        boolean removeSuccess = doRemoveHtml(remove, document);
        if (!removeSuccess) {
            return null;
        }

        if(Objects.isNull(match)){
            return null;
        }
        if (Objects.isNull(attribute)){
            // Elements.toString joins the outer HTML of every matched element with newlines, so
            // several matches come back as one string, and an empty selection gives an empty
            // string.
            return document.select(match).toString();
        } else {
            // Elements.attr returns the value from the first matched element that has the
            // attribute, or an empty string if none do.
            return document.select(match).attr(attribute);
        }

    }

    private static String parseText(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo) {
        Document document = Jsoup.parse(pageInfo);
        // 去除相关依赖标签
        boolean removeSuccess = doRemoveHtml(remove, document);
        if (!removeSuccess) {
            return null;
        }

        if(Objects.isNull(match)){
            return null;
        }
        if (Objects.isNull(attribute)){
            // Elements.text joins the text of all matched elements with spaces; for example, two
            // matched paragraphs "a" and "b" give "a b".
            return document.select(match).text();
        } else {
            return document.select(match).attr(attribute);
        }
    }


    private static List<String> parseList(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo, JsoupReturnTypeEnum type) {
        if (JsoupReturnTypeEnum.HTML.equals(type)){
            return parseHtmlList(match, attribute, remove, pageInfo);
        } else {
            return parseTextList(match, attribute, remove, pageInfo);
        }
    }

    /**
     * Unlike parseText, a blank attribute, not only null, selects the text branch here, and each
     * matched element becomes its own entry in document order.
     */
    private static List<String> parseTextList(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo) {
        List<String> textList = Lists.newArrayList();
        Document document = Jsoup.parse(pageInfo);
        // 去除相关依赖标签
        boolean removeSuccess = doRemoveHtml(remove, document);
        if (!removeSuccess) {
            return null;
        }
        if (Objects.isNull(match)) {
            return null;
        }

        Elements elements = document.select(match);
        if (Objects.isNull(elements)) {
            return null;
        }
        if (StringUtils.isBlank(attribute)){
            for(Element element : elements){
                textList.add(element.text());
            }
            return textList;
        } else {
            for(Element element : elements){
                // An element lacking the attribute adds an empty string, so the list keeps one
                // entry per matched element.
                textList.add(element.attr(attribute));
            }
            return textList;
        }
    }
    private static List<String> parseHtmlList(String match, String attribute, List<JsoupRemoveConfig> remove, String pageInfo) {
        List<String> htmlList = Lists.newArrayList();
        Document document = Jsoup.parse(pageInfo);
        // 去除相关依赖标签
        boolean removeSuccess = doRemoveHtml(remove, document);
        if (!removeSuccess) {
            return null;
        }

        if (Objects.isNull(match)) {
            return null;
        }

        Elements elements = document.select(match);
        if (Objects.isNull(elements)) {
            return null;
        }
        if (StringUtils.isBlank(attribute)){
            for(Element element : elements){
                // Element.toString gives that element's own outer HTML, so each match is a
                // separate entry rather than part of one joined string.
                htmlList.add(element.toString());
            }
            return htmlList;

        } else {
            for(Element element : elements){
                htmlList.add(element.attr(attribute));
            }
            return htmlList;
        }
    }

    /**
     * Checks every remove config against the untouched document and empties the collected elements
     * only if all checks pass, returning whether they did. A config fails when its selector
     * matches nothing and must is true, or matches two or more elements and one is true. must and
     * one are unboxed, so both need non-null values. For example, a config matching three script
     * elements with one false has all three emptied, while the same config with one true makes the
     * caller return null.
     */
    private static boolean doRemoveHtml(List<JsoupRemoveConfig> remove, Document document){
        boolean result = true;
        List<Elements> elementsList = Lists.newArrayList();

        if (CollectionUtils.isNotEmpty(remove)){
            for(JsoupRemoveConfig removeConfig : remove){
                String match = removeConfig.getMatch();
                Boolean must = removeConfig.getMust();
                Boolean one = removeConfig.getOne();

                // All selections happen before any element is emptied, so a later config can still
                // match inside an element that an earlier config will clear.
                Elements elements = document.select(match);
                if (CollectionUtils.isEmpty(elements)){
                    if (must){
                        result = false;
                    }
                } else if (elements.size() != 1){
                    if (one){
                        result = false;
                    } else {
                        elementsList.add(elements);
                    }
                } else {
                    elementsList.add(elements);
                }
            }
        }

        if (result && CollectionUtils.isNotEmpty(elementsList)){
            // html("") removes each element's children but keeps the element itself and its
            // attributes, so a rule that reads an attribute can still find it.
            elementsList.forEach(elements -> {elements.html("");});
        }

        return result;

    }



    /**
     * Manual demo that fetches one remote page with a mobile browser user agent and prints the src
     * of every image inside the selected content block. It then parses an embedded sample fragment
     * and prints one label's text and one image's src.
     */
    public static void main(String[] args) {
        try {
            Document doc = Jsoup.connect("https://m.huanqiu.com/r/MV8wXzEzNzQxOTc4XzEyNThfMTU0NDE0OTY4MA==")
                    .userAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 10_3 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) CriOS/56.0.2924.75 Mobile/14E5239e Safari/602.1")
                    .get();

            Elements elements = doc.select("body > article > div.content");
            for (Element element : elements) {
                Elements imgs = element.getElementsByTag("img");
                for (Element img : imgs) {
                    String src = img.attr("src");
                    System.out.println(src);
                }
            }

        } catch (IOException e) {
            // A failed fetch is only printed, so the offline fragment demo below still runs.
            e.printStackTrace();
        }

        String str = "<html><body><li id=\"sogou_vr_11002301_box_0\" d=\"oIWsFt_d4kzSwK9tHXWZFEHGMwsc\"><div class=\"gzh-box2\"><div class=\"img-box\"><a target=\"_blank\" uigs=\"account_image_0\" href=\"http://mp.weixin.qq.com/profile?src=3&amp;timestamp=1545643275&amp;ver=1&amp;signature=ZD4*Gz-Egtcxv2gx0zeTVZZNYksgqrKNKhDI5lVJGkuqVQWedloO5ZUVQhXzMZQc7p0JoUPXKC9pOMWcthF9mg==\"><span></span><img src=\"//img01.sogoucdn.com/app/a/100520090/oIWsFt_d4kzSwK9tHXWZFEHGMwsc\" onload=\"resizeImage(this,58,58)\" onerror=\"errorHeadImage(this)\"></a>\n<a><img src=\"abc123456789\"></a></div>\n<div class=\"txt-box\">\n<p class=\"tit\">\n<a target=\"_blank\" uigs=\"account_name_0\" href=\"http://mp.weixin.qq.com/profile?src=3&amp;timestamp=1545643275&amp;ver=1&amp;signature=ZD4*Gz-Egtcxv2gx0zeTVZZNYksgqrKNKhDI5lVJGkuqVQWedloO5ZUVQhXzMZQc7p0JoUPXKC9pOMWcthF9mg==\"><em><!--red_beg-->\u5e7f\u5fb7<!--red_end--></em>\u68c0\u5bdf</a><i></i>\n</p>\n<p class=\"info\">\u5fae\u4fe1\u53f7\uff1a<label name=\"em_weixinhao\">guangdejiancha</label>\n</p>\n</div>\n<div class=\"ew-pop\">\n<a class=\"code\" href=\"javascript:void(0)\"><img height=\"24\" width=\"24\" src=\"/new/pc/images/ico_ewm.png\"></a><span style=\"display:none;\" class=\"pop\"><i></i>\u5fae\u4fe1\u626b\u4e00\u626b\u5173\u6ce8<br>\n<img height=\"104\" width=\"104\" src=\"http://mp.weixin.qq.com/rr?src=3&amp;timestamp=1545643275&amp;ver=1&amp;signature=cJmRaFvHclfdoe8Y118wZ8R2YsF2mnhHl2YsmxJOcBzfUyXLpzc2XTmjcDKnv1rUu6uQwOLyfMXTefG2GViVnFe8xFNT2YsXhTVVDbfYgas=\" data-id=\"oIWsFt_d4kzSwK9tHXWZFEHGMwsc\" onerror=\"qrcodeShowError('http://mp.weixin.qq.com/rr?src=3&amp;timestamp=1545643275&amp;ver=1&amp;signature=cJmRaFvHclfdoe8Y118wZ8R2YsF2mnhHl2YsmxJOcBzfUyXLpzc2XTmjcDKnv1rUu6uQwOLyfMXTefG2GViVnFe8xFNT2YsXhTVVDbfYgas=',4,'oIWsFt_d4kzSwK9tHXWZFEHGMwsc')\"><img height=\"32\" width=\"32\" class=\"shot-img\" src=\"//img01.sogoucdn.com/app/a/100520090/oIWsFt_d4kzSwK9tHXWZFEHGMwsc\" onerror=\"errorHeadImage(this)\"></span>\n</div>\n</div>\n<dl>\n<dt>\u529f\u80fd\u4ecb\u7ecd\uff1a</dt>\n<dd>\u5ba3\u4f20\u68c0\u5bdf\u804c\u80fd,\u5c55\u793a\u68c0\u5bdf\u98ce\u91c7,\u63d0\u4f9b\u6cd5\u5f8b\u670d\u52a1,\u63a8\u52a8\u68c0\u52a1\u516c\u5f00,\u56de\u5e94\u793e\u4f1a\u5173\u5207,<em><!--red_beg-->\u5e7f\u5fb7<!--red_end--></em>\u53bf\u4eba\u6c11\u68c0\u5bdf\u9662\u5b98\u65b9\u5fae\u4fe1\u6b22\u8fce\u60a8\u7684\u5173\u6ce8!</dd>\n</dl>\n<dl>\n<dt>\n<script>document.write(authname('2'))</script>\u8ba4\u8bc1\uff1a</dt>\n<dd>\u5e7f\u5fb7\u53bf\u4eba\u6c11\u68c0\u5bdf\u9662</dd>\n</dl>\n<dl>\n<dt>\u6700\u8fd1\u6587\u7ae0\uff1a</dt>\n<dd>\n<a target=\"_blank\" uigs=\"account_article_0\" href=\"http://mp.weixin.qq.com/s?src=11&amp;timestamp=1545643275&amp;ver=1317&amp;signature=ZfCBlO3QXmJI2ji3XcDS912zyYgxesaS2Cjst31deW4jGBmkWiMt5yizwYZJhp1oOBtw3YxwOdLaO13o7DDgC7Y11fYWJKw0liohHFANVFpIsiiG*JYzwtftQwELJD1h&amp;new=1\">\u9752\u6625\u4f5c\u8bc1,\u65b0\u5f81\u7a0b\u56e0\u4f60\u800c\u71c3</a><span><script>document.write(timeConvert('1545384237'))</script></span>\n</dd></dl></li></body></html>";
        Document document = Jsoup.parseBodyFragment(str);
        System.out.println(document.html());
        System.out.println("微信号:" + document.select("#sogou_vr_11002301_box_0 > div > div.txt-box > p.info > label").text());
        System.out.println("微信号头像:" + document.select("#sogou_vr_11002301_box_0 > div > div.img-box > a > img").attr("src"));

    }


}
