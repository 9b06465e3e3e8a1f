/*
 * Static string helpers for crawled pages: trimming and whitespace folding, URL cleanup and
 * next-page URLs, and date text conversion, including relative times. It also covers a table
 * suffix, random numeric ids, video id decryption and character-class checks. Each method stands
 * alone and keeps no state apart from constant patterns.
 */
package com.zennerix.spider.deal.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * 字符串处理
 */
public class StringHelp {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Matches a count, optional spaces, a unit and the suffix 前, as in 3个月前; 个月 is tried before 月
     * so the longer unit wins, and both units reach the month branch below.
     */
    private static final Pattern BEFORE_PATTERN = Pattern.compile("(\\d+)\\s*(秒|分钟|小时|天|周|个月|月|年)前");

    /**
     * 去掉首尾空白，null 返回空串
     */
    public static String trim(String str) {
        // Never returns null, so callers can chain string calls on the result.
        return null == str ? "" : str.trim();
    }

    /**
     * 清理url：去掉空白、还原转义的&、去掉锚点
     */
    public static String clearUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // For example, " a?x=1&amp;y=2#top " becomes "a?x=1&y=2"; blank input is returned
        // unchanged, so null stays null.
        String clean = url.trim().replace("&amp;", "&");
        int anchor = clean.indexOf('#');
        if (anchor != -1) {
            clean = clean.substring(0, anchor);
        }
        return clean;
    }

    /**
     * 分表后缀 id % 10
     */
    public static String getSuffixModTen(Long id) {
        // Java's % keeps the sign of the dividend, so -23 gives -3, which abs turns into "3"; a
        // null id is treated as 0 and gives "0".
        return String.valueOf(Math.abs((null == id ? 0L : id) % 10));
    }

    /**
     * 空白合并成一个空格
     */
    public static String splitSpace(String str) {
        if (null == str) {
            return null;
        }
        // The non-breaking space is replaced first, because neither String.trim nor the default \s
        // class matches it.
        return str.replace('\u00a0', ' ').trim().replaceAll("\\s+", " ");
    }

    /**
     * 日期字符串转换格式
     */
    public static String convertDateStrToStr(String value, String fromPattern, String toPattern) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        // Strict parsing rejects values such as month 13 instead of rolling them over; parse still
        // reads only from the start, so text after a match is ignored. A new formatter is made on
        // each call because SimpleDateFormat instances are not thread-safe.
        from.setLenient(false);
        try {
            Date date = from.parse(value.trim());
            // Without a year in the pattern, parsing yields 1970; for example, 12-05 08:30 with
            // MM-dd HH:mm parses to 1970 and then gets the current year.
            if (!fromPattern.contains("y")) {
                // 不带年份的时间（如 MM-dd HH:mm）为今年
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                calendar.setTime(date);
                calendar.set(Calendar.YEAR, year);
                date = calendar.getTime();
            }
            return new SimpleDateFormat(toPattern).format(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("the date " + value + " does not match " + fromPattern, e);
        }
    }

    /**
     * 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String convertTimestampToStr(Long millis) {
        if (null == millis) {
            return null;
        }
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(millis));
    }

    /**
     * 相对时间（刚刚、n分钟前、n小时前、昨天…）转 yyyy-MM-dd HH:mm:ss，不是相对时间时返回空串
     */
    public static String convertTimestampByBefore(String text) {
        if (StringUtils.isBlank(text)) {
            return "";
        }
        String value = text.trim();
        Calendar calendar = Calendar.getInstance();
        if (value.startsWith("刚刚")) {
            return new SimpleDateFormat(DATE_TIME_PATTERN).format(calendar.getTime());
        }
        if (value.startsWith("昨天") || value.startsWith("前天")) {
            // Without a time of day the current clock time is kept; when the text holds one, as in
            // 昨天 08:30, hour and minute come from it and seconds are zeroed.
            calendar.add(Calendar.DAY_OF_YEAR, value.startsWith("昨天") ? -1 : -2);
            Matcher time = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(value);
            if (time.find()) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.group(1)));
                calendar.set(Calendar.MINUTE, Integer.parseInt(time.group(2)));
                calendar.set(Calendar.SECOND, 0);
            }
            return new SimpleDateFormat(DATE_TIME_PATTERN).format(calendar.getTime());
        }
        // find searches anywhere in the text, so a relative time inside longer text is still
        // recognised; text matching none of the forms gives "".
        Matcher matcher = BEFORE_PATTERN.matcher(value);
        if (!matcher.find()) {
            return "";
        }
        // Negated so that each add moves back in time; for example, 5分钟前 subtracts 5 minutes from
        // now. A count too large for int throws NumberFormatException.
        int amount = -Integer.parseInt(matcher.group(1));
        switch (matcher.group(2)) {
            case "秒":
                calendar.add(Calendar.SECOND, amount);
                break;
            case "分钟":
                calendar.add(Calendar.MINUTE, amount);
                break;
            case "小时":
                calendar.add(Calendar.HOUR_OF_DAY, amount);
                break;
            case "天":
                calendar.add(Calendar.DAY_OF_YEAR, amount);
                break;
            case "周":
                calendar.add(Calendar.WEEK_OF_YEAR, amount);
                break;
            case "年":
                calendar.add(Calendar.YEAR, amount);
                break;
            default:
                calendar.add(Calendar.MONTH, amount);
        }
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(calendar.getTime());
    }

    /**
     * 下一页url：nextPagePara 为页码参数名，页码加一；url 中没有该参数时加上第2页
     */
    public static String analysisNextPage(String url, String nextPagePara) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(nextPagePara)) {
            return url;
        }
        String para = nextPagePara.trim();
        // The parameter name must follow one of ? & / _ - and may be followed by = _ or -, then
        // the page digits; for example, list?page=3 with para page becomes list?page=4. Only the
        // first match is changed.
        Matcher matcher = Pattern.compile("([?&/_-]" + Pattern.quote(para) + "[=_-]?)(\\d+)").matcher(url);
        if (matcher.find()) {
            int page = Integer.parseInt(matcher.group(2)) + 1;
            return url.substring(0, matcher.start(2)) + page + url.substring(matcher.end(2));
        }
        // When no page number is found, para=2 is appended after ? or after &, depending on
        // whether a query already exists.
        return url + (url.contains("?") ? "&" : "?") + para + "=2";
    }

    /**
     * 由 UUID 生成 length 位以内的数字
     */
    public static Long getUUIDHashCode(int length) {
        // length is capped at 18 so the bound fits in a long; length 0 gives bound 1 and always
        // returns 0, and a negative length gives bound 0, so the remainder throws
        // ArithmeticException.
        long bound = (long) Math.pow(10, Math.min(length, 18));
        // The remainder is always smaller than the bound in size, so abs never sees Long.MIN_VALUE
        // and the result stays in [0, bound).
        return Math.abs(UUID.randomUUID().getMostSignificantBits() % bound);
    }

    /**
     * 视频id：未配置密钥时即原id，否则为用密钥（AES）解密后的id，解密失败返回 null
     */
    public static String formatVideoId(String videoId, String secretKey) {
        if (StringUtils.isBlank(videoId) || StringUtils.isBlank(secretKey)) {
            return videoId;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is right-padded with '0' and cut to 16 characters, which makes 16 UTF-8
            // bytes for an ASCII key; for example, "abc" gets thirteen '0' appended.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtils.rightPad(secretKey, 16, '0').substring(0, 16).getBytes("UTF-8"), "AES"));
            // The id is read as Base64; bad Base64, a wrong key or bad padding all reach the catch
            // and give null.
            return new String(cipher.doFinal(Base64.decodeBase64(videoId)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 是否包含汉字
     */
    public static boolean isContainChinese(String str) {
        // The range covers the basic CJK Unified Ideographs block; null gives false, and the
        // pattern is compiled on every call.
        return null != str && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /**
     * 是否包含英文字母
     */
    public static boolean isContainLetter(String str) {
        // Matches ASCII letters only; null gives false.
        return null != str && Pattern.compile("[a-zA-Z]").matcher(str).find();
    }

    /**
     * 是否包含数字
     */
    public static boolean isContainNumber(String str) {
        // Matches ASCII digits only; null gives false.
        return null != str && Pattern.compile("[0-9]").matcher(str).find();
    }
}
