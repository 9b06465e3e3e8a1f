/*
 * Query-string suffixes naming OSS processing styles; each begins with '?', so appending one suits
 * only a URL that has no query of its own.
 */
package com.zennerix.spider.oss.constant;

public class OssConstant {

    /**
     * 内容压缩
     */
    public static final String IMG_SUFFIX_CONTENT = "?x-oss-process=style/mcompress";

    /**
     * 图片缩略图
     */
    public static final String IMG_SUFFIX_COVER = "?x-oss-process=style/thumbnail";

    /**
     * 视频压缩
     */
    public static final String IMG_SUFFIX_VIDEO = "?x-oss-process=style/video";

    /**
     * 头像
     */
    public static final String IMG_SUFFIX_HEAD = "?x-oss-process=style/head";
}
