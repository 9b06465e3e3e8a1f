/*
 * Each 64-bit value is also split into four 16-bit strings returned as segments, and
 * hammingDistance counts the bits in which two values differ. The stored results are per thread,
 * so the getters return null on a thread that has not yet called simHash, and one Spring bean can
 * serve all threads because each thread sees only its own last result.
 */
package com.zennerix.spider.deal.utils;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.springframework.stereotype.Component;

/**
 * 64位 simHash：正文去标签、空白和标点后按相邻两字切词，词频加权。
 * simHash(content) 算出的值按线程保存，随后用 getIntSimHash()/getStrSimHash() 取出。
 */
@Component
public class SimHashHelper {

    private static final int BITS = 64;

    /** 每段长度，64位分4段做索引 */
    private static final int SEGMENT = 16;

    private static final HashFunction HASH = Hashing.murmur3_128();

    private final ThreadLocal<BigInteger> intSimHash = new ThreadLocal<>();

    private final ThreadLocal<String> strSimHash = new ThreadLocal<>();

    /**
     * 去掉html标签和首尾空白
     */
    public String preProcess(String text) {
        if (StringUtils.isBlank(text)) {
            return "";
        }
        return (text.contains("<") ? Jsoup.parse(text).text() : text).trim();
    }

    /**
     * 计算正文的 simHash
     *
     * @return 64位二进制串的4段（各16位），正文为空时为空列表
     */
    public List<String> simHash(String content) {
        // 切词前再去掉空白和标点
        String text = preProcess(content).replaceAll("[\\p{P}\\p{S}\\s\\u00a0\\u3000]+", "").toLowerCase();
        List<String> segments = new ArrayList<>();
        if (text.isEmpty()) {
            // Empty text still overwrites this thread's last result, so an older hash is never
            // returned for it.
            intSimHash.set(BigInteger.ZERO);
            strSimHash.set("");
            return segments;
        }
        Map<String, Integer> words = new HashMap<>();
        // A one-character text has no two-character piece, so the character itself is the only
        // word, e.g. "a" gives {a=1}.
        if (text.length() == 1) {
            words.put(text, 1);
        }
        // Pieces overlap: "abab" yields ab, ba, ab, stored as {ab=2, ba=1}.
        for (int i = 0; i + 2 <= text.length(); i++) {
            words.merge(text.substring(i, i + 2), 1, Integer::sum);
        }
        long[] vector = new long[BITS];
        for (Map.Entry<String, Integer> word : words.entrySet()) {
            // Guava's asLong takes the first eight bytes of the 128-bit murmur3 hash.
            long hash = HASH.hashString(word.getKey(), Charsets.UTF_8).asLong();
            for (int i = 0; i < BITS; i++) {
                // Position i reads the hash from its most significant bit down; a 1 bit adds the
                // word's count and a 0 bit subtracts it, so a word seen 3 times moves each
                // position by 3 either way.
                vector[i] += ((hash >>> (BITS - 1 - i)) & 1L) == 1L ? word.getValue() : -word.getValue();
            }
        }
        StringBuilder binary = new StringBuilder(BITS);
        for (long v : vector) {
            // A sum of exactly zero becomes a 0 bit.
            binary.append(v > 0 ? '1' : '0');
        }
        String str = binary.toString();
        // Parsing with radix 2 keeps the value non-negative even when the first bit is 1, which a
        // signed long would not.
        intSimHash.set(new BigInteger(str, 2));
        strSimHash.set(str);
        // Segments start at offsets 0, 16, 32 and 48.
        for (int i = 0; i < BITS; i += SEGMENT) {
            segments.add(str.substring(i, i + SEGMENT));
        }
        return segments;
    }

    /**
     * 最近一次 simHash(content) 的整数值
     */
    public BigInteger getIntSimHash() {
        return intSimHash.get();
    }

    /**
     * 64位二进制串转整数
     */
    public BigInteger getIntSimHash(String strSimHash) {
        return new BigInteger(strSimHash, 2);
    }

    /**
     * 最近一次 simHash(content) 的64位二进制串
     */
    public String getStrSimHash() {
        return strSimHash.get();
    }

    /**
     * 海明距离
     */
    public int hammingDistance(BigInteger first, BigInteger second) {
        // Both values must be non-null; e.g. 1010 and 0110 differ in 2 bits.
        return first.xor(second).bitCount();
    }
}
