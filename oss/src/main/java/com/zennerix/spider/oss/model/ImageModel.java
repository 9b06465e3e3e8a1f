package com.zennerix.spider.oss.model;

import lombok.Data;

/**
 * 上传到OSS的图片信息
 */
@Data
public class ImageModel {

    /**
     * OSS地址
     */
    private String ossUrl;

    /**
     * 图片宽度，无法识别时为空
     */
    private Integer width;

    /**
     * 图片高度，无法识别时为空
     */
    private Integer height;

    /**
     * 是否二维码
     */
    private Boolean qrCode = Boolean.FALSE;
}
