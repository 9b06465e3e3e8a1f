/*
 * Downloads images and uploads them to an Aliyun OSS bucket, returning a URL made of the
 * configured image host plus the object key. getOSSUrl fetches an image over HTTP, builds a key
 * under the spider prefix and passes the response stream to the stream overload of upload. Each
 * upload overload strips a leading slash from the key, opens a fresh OSSClient from the injected
 * properties, creates the bucket with public-read access if it is absent, puts the object and
 * shuts the client down. OSS errors are printed and turned into null.
 */
package com.zennerix.spider.utils;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.CreateBucketRequest;
import com.aliyun.oss.model.PutObjectRequest;
import com.aliyun.oss.model.PutObjectResult;
import com.zennerix.spider.config.UploadProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties({UploadProperties.class})
public class UploadImgUtil  {

    @Autowired
    private UploadProperties uploadProperties;
    // Every key built by getOSSUrl starts with this prefix; defaultPath is appended after it when
    // no serial number is given.
    private final String path="/spider/";
    private final String defaultPath="20181203666666/";
    // Returns null for a null file, a null put result or an OSSException, while a ClientException
    // propagates. fileUrl must be non-null because startsWith is called on it.
    public String upload(File file, String fileUrl) throws  ClientException {
        if (file == null) {
            return null;
        }
        // The same key is stored in OSS and appended to the host for the returned URL, so
        // "/test/1111.png" becomes "test/1111.png" in both.
        if(fileUrl.startsWith("/")){
            fileUrl=fileUrl.substring(1,fileUrl.length());
        }
        // A new client is created on each call, and the finally block shuts it down whether the
        // put succeeds, returns null or throws.
        OSSClient ossClient = new OSSClient(uploadProperties.getEndPoint(), uploadProperties.getAccessKeyId(), uploadProperties.getAccessKeySecret());
        try {
            checkBucket(ossClient, uploadProperties.getBucketName());
            PutObjectResult result = ossClient.putObject(new PutObjectRequest(uploadProperties.getBucketName(), fileUrl, file));
            if (null == result) {
                return null;
            }
            return uploadProperties.getImgFileHost() + fileUrl;
        } catch (OSSException oe) {
            oe.printStackTrace();
            return null;
        } finally {
            ossClient.shutdown();
        }
    }

    // Follows the same flow as the File overload but reads the object body from the stream; the
    // stream is not closed here.
    public String upload(InputStream inputStream, String fileUrl) throws FileNotFoundException, ClientException {
        if (inputStream == null) {
            return null;
        }
        if(fileUrl.startsWith("/")){
            fileUrl=fileUrl.substring(1,fileUrl.length());
        }
        OSSClient ossClient = new OSSClient(uploadProperties.getEndPoint(), uploadProperties.getAccessKeyId(), uploadProperties.getAccessKeySecret());
        try {
            checkBucket(ossClient, uploadProperties.getBucketName());
            PutObjectResult result = ossClient.putObject(new PutObjectRequest(uploadProperties.getBucketName(), fileUrl, inputStream));
            if (null == result) {
                return null;
            }
            return uploadProperties.getImgFileHost() + fileUrl;
        } catch (OSSException oe) {
            oe.printStackTrace();
            return null;
        } finally {
            ossClient.shutdown();
        }
    }

    // Buckets created here get the public-read ACL, so uploaded objects in them can be read
    // anonymously.
    private void checkBucket(OSSClient ossClient, String bucketName) {
        if (!ossClient.doesBucketExist(bucketName)) {
            CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
            createBucketRequest.setCannedACL(CannedAccessControlList.PublicRead);
            ossClient.createBucket(createBucketRequest);
        }
    }

    // Builds the utility without Spring, so uploadProperties is a plain new UploadProperties
    // instance instead of one bound from configuration.
    public static void main(String[] args) {
        try {
            UploadImgUtil uploadImgUtil=new UploadImgUtil();
            uploadImgUtil.uploadProperties=new UploadProperties();
            File file = new File("d:\\11.png");
            InputStream inputStream = new FileInputStream(file);
            String upload = uploadImgUtil.upload(inputStream, "/test/1111.png");
            System.out.println(upload);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
    // Returns the uploaded URL, or null on an IOException or a failed upload. The finally block
    // releases the connection and closes the client.
    public String getOSSUrl(String url,String serialNum) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Content-Type", "application/json");
        httpGet.setConfig(RequestConfig.custom().setSocketTimeout(10000).setConnectTimeout(10000).build());
        try {
            // A random UUID keeps repeated downloads from overwriting each other; the name always
            // ends in .png whatever the content type.
            String imgName=UUID.randomUUID()+"-spider.png";
            String pathName=path;
            // For example, serialNum "A1" gives "/spider/A1/<uuid>-spider.png", while a blank or
            // null serialNum uses defaultPath. upload later drops the leading slash.
            if(StringUtils.isNotBlank(serialNum)){
                pathName=pathName+ serialNum+ "/";
            }else{
                pathName=pathName+defaultPath;
            }
            CloseableHttpResponse response = httpClient.execute(httpGet);
            InputStream inputStream = response.getEntity().getContent();
            // upload consumes the response stream before it returns, which has to happen before
            // the finally block releases the connection.
            return upload(inputStream, pathName+imgName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            httpGet.releaseConnection();
            HttpClientUtils.closeQuietly(httpClient);
        }
    }
}
