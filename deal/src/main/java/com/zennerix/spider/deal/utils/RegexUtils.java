/*
 * Applies regex extraction rules written as one compact string, which getRegex splits into
 * alternatives, each an ordered chain of group-and-pattern steps. parseHtmlStr and parseHtmlList
 * try the alternatives in order and return the first non-empty result. Within a chain, each step
 * is matched against the first string produced by the step before it. Every matcher reads its
 * input through a CharSequence wrapper that throws a RuntimeException once its time budget has
 * passed. Nothing here catches that exception, so a slow pattern aborts the whole extraction.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.deal.config.RegexName;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegexUtils {

    /**
     * The separators are passed to String.split, so they are regexes; the backslashes make this
     * one match the literal text _|_.
     */
    public static final String REGEX_SPILT = "_\\|_";
    public static final String GROUP_SPILT = ",";
    public static final String FORWARD_SPILT = "_:_";
    public static final String REGEX_GROUP_SPILT = "_@_";

    /**
     * Milliseconds a matcher may run before charAt starts throwing.
     */
    private static final int DEFAULT_TIMEOUT = 600;

    /**
     * Demo that runs one rule string through parseHtmlList, parseHtmlStr and getMatchingStr on a
     * sample line and prints each result with its elapsed time.
     */
    public static void main(String[] args) {
        String source = " \"video_url\": \"//mvvideo10.meitudata.com/:118:146:125:161:146:199:126:138:145:150:179:166:120:104:134:154:118:143:149:156:144:154:172:135.mp4\"";
        String regex = "1_@_//.*?/(.*?)\\.mp4";


        List<List<RegexName>> regexNames = getRegex(regex);
        System.out.println("regexNames -->" + regexNames);

        long start = System.currentTimeMillis();
        List<String> list = parseHtmlList(source, regexNames);
        System.out.println("list -->" + list + ",spend:" + (System.currentTimeMillis() - start) + " ms");

        List<List<RegexName>> regexes = getRegex(regex);
        start = System.currentTimeMillis();
        String str = parseHtmlStr(source, regexes);
        System.out.println("str -->" + str + ",spend:" + (System.currentTimeMillis() - start) + " ms");


        String pat = "//.*?/(.*?)\\.mp4";
        start = System.currentTimeMillis();
        String one = getMatchingStr(source, pat, 1);
        System.out.println("one -->" + one + ",spend:" + (System.currentTimeMillis() - start) + " ms");

    }

    /**
     * Returns the first string of the winning alternative, or null. isList false makes every step
     * keep only its first match. Only the outer list is copied here; parseHtml copies each chain
     * again.
     */
    public static String parseHtmlStr(String htmlContent, List<List<RegexName>> regexList) {
        if (StringUtils.isBlank(htmlContent)) {
            return null;
        }

        if (null == regexList || regexList.size() == 0) {
            return null;
        }

        List<List<RegexName>> tempRegexList = Lists.newArrayList();
        tempRegexList.addAll(regexList);

        List<String> result = parseHtml(htmlContent, tempRegexList, false);

        return null == result || result.size() == 0 ? null : result.get(0);
    }

    /**
     * Same search as parseHtmlStr, but returns every match of the final step; earlier steps still
     * pass on only their first match.
     */
    public static List<String> parseHtmlList(String htmlContent, List<List<RegexName>> regexList) {
        if (StringUtils.isBlank(htmlContent)) {
            return null;
        }

        if (null == regexList || regexList.size() == 0) {
            return null;
        }

        List<List<RegexName>> tempRegexList = Lists.newArrayList();
        tempRegexList.addAll(regexList);

        return parseHtml(htmlContent, tempRegexList, true);
    }

    private static List<String> parseHtml(String htmlContent, List<List<RegexName>> regexList, boolean isList) {

        for (List<RegexName> regex : regexList) {
            // 逐级匹配会消耗规则列表，传入副本以免改动调用方的规则
            List<String> result = parseHtmlForward(htmlContent, Lists.newArrayList(regex), isList);

            // A list holding only an empty string still counts as a result and ends the search.
            if (null != result && result.size() != 0) {
                return result;
            } else {
                continue;
            }
        }

        return null;

    }

    /**
     * 逐级匹配：用第一条规则匹配后移除该规则，再以首个结果继续匹配剩余规则
     */
    private static List<String> parseHtmlForward(String htmlContent, List<RegexName> regexList, boolean isList) {

        // The loop body returns on its first pass, so each call uses only the rule at index 0 and
        // recursion handles the rest; an empty chain returns null.
        for (int i = 0; i < regexList.size(); i++) {
            RegexName regexName = regexList.get(i);
            List<String> matchingList = getMatchingList(htmlContent, regexName.getRegex(), regexName.getGroup(), isList);

            // Removing the used rule changes the list, which is why parseHtml passes a copy.
            regexList.remove(regexName);

            // When a middle step matches nothing or its first match is blank, that step's own list
            // is returned instead of the final step's. An empty list, for instance, makes
            // parseHtml move on to the next alternative.
            if (null != regexList && regexList.size() >= 1 && null != matchingList && matchingList.size() > 0 && StringUtils.isNotBlank(matchingList.get(0))) {
                return parseHtmlForward(matchingList.get(0), regexList, isList);
            } else {
                return matchingList;
            }

        }

        return null;
    }

    public static List<String> getMatchingList(String source, String regex, String group, boolean isList) {
        return getMatchingList(source, regex, group, isList, "UTF-8", "UTF-8");
    }


    /**
     * Returns null for a blank source or regex; otherwise returns a list, possibly empty, built
     * from each match by joining the listed groups in the order given. For regex "(\d+)-(\d+)" on
     * "12-34 56-78" with group "2,1" and isList true, the result is ["3412","7856"]; with isList
     * false it is ["3412"].
     */
    public static List<String> getMatchingList(String source, String regex, String group, boolean isList, String inputEncode, String outputEncode) {
        Matcher matcher = getMatcher(source, regex);

        if (null == matcher) {
            return null;
        }

        List<String> result = Lists.newArrayList();
        StringBuffer sb = null;
        while (matcher.find()) {
            // group must be non-null. Non-numeric entries such as the x in "1,x,2" are skipped,
            // while an index above the pattern's group count throws.
            String[] groupArray = group.split(GROUP_SPILT);

            sb = new StringBuffer();
            for (String gro : groupArray) {
                if (StringUtils.isNumeric(gro)) {
                    // A group that did not take part in the match yields null, which defaultString
                    // turns into an empty string.
                    sb.append(StringUtils.defaultString(matcher.group(Integer.parseInt(gro))));
                }
            }

            try {
                // If either charset is unsupported, both the add and the break are skipped, so the
                // loop goes on to the next match.
                result.add(new String(sb.toString().getBytes(inputEncode), outputEncode));
                if (isList) {
                    continue;
                } else {
                    break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据 source  regex 获取Matcher对象
     *
     * @param source
     * @param regex
     * @return Matcher
     */
    public static Matcher getMatcher(String source, String regex) {
        if (StringUtils.isBlank(source) || StringUtils.isBlank(regex)) {
            return null;
        }

        return createMatcherWithTimeout(source, regex, DEFAULT_TIMEOUT);
    }

    /**
     * The deadline is fixed when the wrapper is built, so every find call on the returned matcher
     * shares one budget of timeoutMillis.
     */
    public static Matcher createMatcherWithTimeout(String stringToMatch, String regex, final int timeoutMillis) {
        Pattern pattern = Pattern.compile(regex);
        CharSequence charSequence = new TimeoutRegexCharSequence(stringToMatch, timeoutMillis, stringToMatch, pattern.pattern());
        return pattern.matcher(charSequence);
    }

    /**
     * charAt compares the clock with the deadline before each read, so a backtracking pattern that
     * keeps reading characters is stopped by the exception. length and toString never check the
     * clock.
     */
    private static class TimeoutRegexCharSequence implements CharSequence {

        private final CharSequence inner;
        private final int timeoutMillis;
        private final long timeoutTime;
        private final String stringToMatch;
        private final String regex;

        public TimeoutRegexCharSequence(CharSequence inner, final int timeoutMillis,
                                        String stringToMatch, String regex) {
            super();
            this.inner = inner;
            this.timeoutMillis = timeoutMillis;
            this.stringToMatch = stringToMatch;
            this.regex = regex;
            timeoutTime = System.currentTimeMillis() + timeoutMillis;
        }

        @Override
        public char charAt(int index) {
            if (System.currentTimeMillis() > timeoutTime) {
                throw new RuntimeException(
                        "Timeout occurred after " + timeoutMillis
                                + "ms while processing regex expression '" + this.regex
                                + "' on input '" + this.stringToMatch + "'!");
            }
            return inner.charAt(index);
        }

        @Override
        public int length() {
            return inner.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // The sub-sequence wrapper computes its own deadline from the current time, so its
            // budget starts over.
            return new TimeoutRegexCharSequence(inner.subSequence(start, end), timeoutMillis, stringToMatch, this.regex);
        }

        @Override
        public String toString() {
            return inner.toString();
        }

    }

    /**
     * 正则截取
     *
     * @param source
     * @param regex
     * @return String
     */
    public static String getMatchingStr(String source, String regex, int group) {

        // Only the first match is used; the requested group may be null if it did not take part,
        // and an index above the group count throws.
        Matcher matcher = getMatcher(source, regex);

        if (null == matcher) {
            return null;
        }

        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }

    /**
     * 解析规则字符串：_|_ 分隔备选规则，_:_ 分隔逐级规则，_@_ 分隔分组与正则
     */
    public static List<List<RegexName>> getRegex(String regexStr) {
        // For example, "1_@_A_:_2_@_B_|_0_@_C" gives [[{1,A},{2,B}],[{0,C}]]; blank input returns
        // null.
        if (StringUtils.isNotBlank(regexStr)) {
            List<List<RegexName>> regexNames = Lists.newArrayList();

            String[] regexArray = regexStr.split(REGEX_SPILT);

            for (String regex : regexArray) {
                List<RegexName> forwardRegex = Lists.newArrayList();
                String[] forwardArray = regex.split(FORWARD_SPILT);

                for (String forward : forwardArray) {
                    String[] regs = forward.split(REGEX_GROUP_SPILT);
                    RegexName regexName = new RegexName();
                    regexName.setGroup(regs[0]);
                    // Each step must contain _@_ or regs[1] throws. Any text after a second _@_ is
                    // dropped, so a pattern cannot contain that separator.
                    regexName.setRegex(regs[1]);

                    forwardRegex.add(regexName);
                }
                regexNames.add(forwardRegex);
            }

            return regexNames;
        }
        return null;
    }
}
