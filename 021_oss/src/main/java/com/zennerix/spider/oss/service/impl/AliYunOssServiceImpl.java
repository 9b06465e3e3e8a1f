package com.zennerix.spider.oss.service.impl;

import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.oss.service.AliYunOssService;

import java.io.File;
import java.io.InputStream;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stand-in until issue 8 (OSS) brings the real implementation: the bean the deal handlers ask for by name
 * exists, every call is refused.
 */
@Service("aliYunOssServiceImpl")
public class AliYunOssServiceImpl implements AliYunOssService {

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("OSS is not in this build (issue 8)");
    }

    @Override
    public String getOssUrl(String ossRoot, String imgUrl, String styleSuffix) {
        throw refused();
    }

    @Override
    public String getOssUrl(String ossRoot, ImageModel imageModel, String styleSuffix) {
        throw refused();
    }

    @Override
    public ImageModel getImageInfo(String ossRoot, String localPath, boolean sup) {
        throw refused();
    }

    @Override
    public String[] upload(MultipartFile... multipartFiles) {
        throw refused();
    }

    @Override
    public String upload(MultipartFile multipartFile) {
        throw refused();
    }

    @Override
    public String upload(MultipartFile multipartFile, String classFileName) {
        throw refused();
    }

    @Override
    public String[] upload(File... multipartFiles) {
        throw refused();
    }

    @Override
    public String upload(File file, String classFileName) {
        throw refused();
    }

    @Override
    public String upload(InputStream inputStream, String address) {
        throw refused();
    }

    @Override
    public String upload(byte[] buff, String address) {
        throw refused();
    }

    @Override
    public Boolean download(String urlKey, String localpath) {
        throw refused();
    }

    @Override
    public String getOSSFileRoot() {
        throw refused();
    }
}
