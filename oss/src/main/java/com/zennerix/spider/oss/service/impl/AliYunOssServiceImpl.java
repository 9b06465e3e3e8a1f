package com.zennerix.spider.oss.service.impl;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.CreateBucketRequest;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectRequest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zennerix.spider.oss.config.AliYunOssProperties;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.oss.service.AliYunOssService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 阿里云 OSS 上传：图片转存、视频及文件上传
 */
public class AliYunOssServiceImpl implements AliYunOssService {
    private static final Logger log = LoggerFactory.getLogger(AliYunOssServiceImpl.class);
    /**
     * Generated keys start with this prefix; keys given to the byte and stream uploads are used as
     * given, less a leading slash.
     */
    private static final String ROOT_PATH = "spider/";
    private static final String DEFAULT_PATH = "default/";
    /**
     * Connect and read timeout for image downloads, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    private final AliYunOssProperties properties;
    private final OSS ossClient;
    /**
     * Set after the first successful bucket check; volatile so other threads see it.
     */
    private volatile boolean bucketChecked;

    public AliYunOssServiceImpl(AliYunOssProperties properties) {
        this.properties = properties;
        this.ossClient = new OSSClientBuilder().build(properties.getEndpoint(), properties.getAccessKeyId(),
                properties.getAccessKeySecret());
    }

    /**
     * 下载网络图片转存到OSS
     * @param imgUrl      原图地址
     * @param folder      存放目录(流水号、编号)
     * @param styleSuffix 阿里云oss样式
     * @return OSS地址 + 样式，失败返回null
     */
    @Override
    public String getOssUrl(String imgUrl, String folder, String styleSuffix) {
        // QR detection is off here; the result is null when the download or upload fails.
        return getOssUrl(folder, getImageInfo(imgUrl, folder, false), styleSuffix);
    }

    @Override
    public String getOssUrl(String ossRoot, ImageModel imageModel, String styleSuffix) {
        // A failed upload leaves no URL, so the result is null rather than a URL made only of the
        // suffix.
        if (null == imageModel || StringUtils.isBlank(imageModel.getOssUrl())) {
            return null;
        }
        // A null suffix adds nothing, e.g. ".../a.png" + "?x-oss-process=style/head".
        return imageModel.getOssUrl() + StringUtils.defaultString(styleSuffix);
    }

    /**
     * 下载网络图片转存到OSS，并识别宽高、是否二维码
     * @param imgUrl 原图地址
     * @param folder 存放目录(流水号)
     * @param qrCode 是否识别二维码
     * @return 图片信息，下载或上传失败返回null
     */
    @Override
    public ImageModel getImageInfo(String imgUrl, String folder, boolean qrCode) {
        // Nothing is uploaded when the download fails; the test checks that no folder appears.
        byte[] data = fetch(imgUrl);
        if (null == data) {
            return null;
        }
        ImageModel imageModel = new ImageModel();
        // Fallback when no ImageIO reader recognises the bytes; the data is still uploaded.
        String suffix = "jpg";
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                // The format name becomes the key extension: "JPEG" -> "jpg", "png" -> "png".
                suffix = reader.getFormatName().toLowerCase().replace("jpeg", "jpg");
                // The reader decodes from the same stream the format probe used.
                reader.setInput(in);
                BufferedImage image = reader.read(0);
                imageModel.setWidth(image.getWidth());
                imageModel.setHeight(image.getHeight());
                // The QR decode runs only when the caller asks for it.
                imageModel.setQrCode(qrCode && isQrCode(image));
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            log.warn("图片解析失败:[{}]", imgUrl, e);
        }
        // Example key: spider/1001/<uuid>.png; a blank folder gives spider/default/<uuid>.jpg.
        String ossUrl = upload(data, ROOT_PATH + folderPath(folder) + UUID.randomUUID() + "." + suffix);
        if (StringUtils.isBlank(ossUrl)) {
            return null;
        }
        imageModel.setOssUrl(ossUrl);
        return imageModel;
    }

    @Override
    public String[] upload(MultipartFile... multipartFiles) {
        // Results keep input order; a failed file leaves null at its index.
        String[] urls = new String[multipartFiles.length];
        for (int i = 0; i < multipartFiles.length; i++) {
            urls[i] = upload(multipartFiles[i]);
        }
        return urls;
    }

    @Override
    public String upload(MultipartFile multipartFile) {
        return upload(multipartFile, "");
    }

    @Override
    public String upload(MultipartFile multipartFile, String classFileName) {
        // Extension from the original name, e.g. "a.tar.gz" -> ".gz"; a name with no dot gives
        // none.
        String address = ROOT_PATH + folderPath(classFileName) + UUID.randomUUID()
                + suffixOf(multipartFile.getOriginalFilename());
        try (InputStream in = multipartFile.getInputStream()) {
            ObjectMetadata metadata = new ObjectMetadata();
            // The size comes from the multipart file, so the stream length is known before
            // sending.
            metadata.setContentLength(multipartFile.getSize());
            return put(new PutObjectRequest(properties.getBucketName(), address, in, metadata));
        } catch (IOException e) {
            log.error("OSS上传失败:[{}]", address, e);
            return null;
        }
    }

    @Override
    public String[] upload(File... files) {
        String[] urls = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            urls[i] = upload(files[i], "");
        }
        return urls;
    }

    @Override
    public String upload(File file, String classFileName) {
        String address = ROOT_PATH + folderPath(classFileName) + UUID.randomUUID() + suffixOf(file.getName());
        return put(new PutObjectRequest(properties.getBucketName(), address, file));
    }

    @Override
    public String upload(InputStream inputStream, String address) {
        // Only a leading "/" is removed, so "/wechat/video/x.mp4" is stored at wechat/video/x.mp4.
        return put(new PutObjectRequest(properties.getBucketName(), objectKey(address), inputStream));
    }

    @Override
    public String upload(byte[] buff, String address) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(buff.length);
        return put(new PutObjectRequest(properties.getBucketName(), objectKey(address),
                new ByteArrayInputStream(buff), metadata));
    }

    @Override
    public Boolean download(String urlKey, String localpath) {
        // Drops the query string and the fileHost prefix, so a returned URL with a style suffix
        // maps back to its key.
        String key = StringUtils.removeStart(StringUtils.substringBefore(urlKey, "?"), properties.getFileHost());
        try {
            ossClient.getObject(new GetObjectRequest(properties.getBucketName(), objectKey(key)), new File(localpath));
            return Boolean.TRUE;
        } catch (OSSException | ClientException e) {
            log.error("OSS下载失败:[{}]", urlKey, e);
            return Boolean.FALSE;
        }
    }

    @Override
    public String getOSSFileRoot() {
        return properties.getFileHost();
    }

    private String put(PutObjectRequest request) {
        try {
            // The bucket is checked on the first upload, not at construction.
            checkBucket();
            ossClient.putObject(request);
            // No separator is added, so fileHost must end with "/" for the URL to be valid.
            return properties.getFileHost() + request.getKey();
        } catch (OSSException | ClientException e) {
            log.error("OSS上传失败:[{}]", request.getKey(), e);
            // Callers treat a null or blank result as failure.
            return null;
        }
    }

    private void checkBucket() {
        if (bucketChecked) {
            return;
        }
        String bucketName = properties.getBucketName();
        if (!ossClient.doesBucketExist(bucketName)) {
            CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
            // Buckets created here are public-read; an existing bucket is left as it is.
            createBucketRequest.setCannedACL(CannedAccessControlList.PublicRead);
            ossClient.createBucket(createBucketRequest);
        }
        // Set only after success; an exception leaves it false, so the next upload checks again.
        bucketChecked = true;
    }

    private byte[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status from 400 up yields null and the error body is not read.
            if (connection.getResponseCode() >= 400) {
                log.warn("图片下载失败:[{}],状态码:[{}]", url, connection.getResponseCode());
                connection.disconnect();
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            log.warn("图片下载失败:[{}]", url, e);
            return null;
        }
    }

    private boolean isQrCode(BufferedImage image) {
        try {
            // TRY_HARDER trades speed for finding codes in busier images; any successful decode
            // counts, whatever the text.
            new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }

    private static String folderPath(String folder) {
        // Null or blank gives "default/"; otherwise "/" is appended, e.g. "1001" -> "1001/".
        return StringUtils.isBlank(folder) ? DEFAULT_PATH : folder + "/";
    }

    private static String suffixOf(String fileName) {
        String suffix = StringUtils.substringAfterLast(fileName, ".");
        // Returns "" or a suffix that starts with ".".
        return StringUtils.isBlank(suffix) ? "" : "." + suffix;
    }

    private static String objectKey(String address) {
        return StringUtils.removeStart(address, "/");
    }
}
