package com.zennerix.spider.oss.service;

import com.zennerix.spider.oss.model.ImageModel;

import java.io.File;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * In the implementation, every upload returns fileHost plus the object key, or null when the
 * upload fails.
 */
public interface AliYunOssService {

    /**
     * OSS返回图片 OSS地址 + 阿里云oss样式
     * @param imgUrl
     * @param folder
     * @param styleSuffix
     * @return
     */
    String getOssUrl(String imgUrl, String folder, String styleSuffix);

    /**
     * Appends styleSuffix to the model's OSS URL and returns null when the model or its URL is
     * missing.
     */
    String getOssUrl(String ossRoot, ImageModel imageModel, String styleSuffix);

    /**
     * Returns null when the image cannot be downloaded or stored; width and height stay null when
     * it cannot be decoded.
     */
    ImageModel getImageInfo(String imgUrl, String folder, boolean qrCode);



    /**
     * 多个文件上传
     *
     * @param multipartFiles 文件
     * @return 文件相对路径数组
     */
    String[] upload(MultipartFile... multipartFiles);

    /**
     * 上传文件
     *
     * @param multipartFile 文件
     * @return 文件相对地址
     */
    String upload(MultipartFile multipartFile);

    /**
     * 上传文件
     * @param multipartFile
     * @param classFileName 自定义路径
     * @return
     */
    String upload(MultipartFile multipartFile, String classFileName);

    /**
     * 上传文件
     *
     * @param files 文件
     * @return 文件相对路径
     */
    String[] upload(File... files);

    /**
     * OSS上传文件
     *
     * @param file
     * @param classFileName 文件夹名
     * @return
     */
    String upload(File file, String classFileName);


    /**
     * 上传文件
     *
     * @param inputStream 输入流
     * @param address     文件相对路径
     * @return
     */
    String upload(InputStream inputStream, String address);


    /**
     * 上传文件
     *
     * @param buff    文件转换成的字节
     * @param address 文件相对路径
     * @return
     */
    String upload(byte buff[], String address);

    /**
     * oss文件 下载到本地目录
     *
     * @param urlKey
     * @param localpath
     * @return
     */
    Boolean download(String urlKey, String localpath);

    /**
     * This is the configured fileHost, the prefix of every returned URL.
     */
    String getOSSFileRoot();
}
