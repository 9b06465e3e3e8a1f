package com.zennerix.spider.oss.model;

/**
 * oss返回的图片信息
 * (compile stand-in until issue 8 brings the OSS module)
 */
public class ImageModel {

    private String ossUrl;

    private Integer width;

    private Integer height;

    private Boolean qrCode = false;

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Boolean getQrCode() {
        return qrCode;
    }

    public void setQrCode(Boolean qrCode) {
        this.qrCode = qrCode;
    }
}
