/*
 * Turns a downloaded image into digits and writes them into one field of a stored record.
 * dealImageUrl checks its input, reads the target field name from image_tess4j, runs ocr, and
 * hands a one-entry map to the PersistenceService chosen by the persistence enum's name. ocr
 * decodes the Base64 text and runs a fresh Tesseract limited to digits and hyphens. Bad input and
 * OCR failures throw BaseRunException; false means only that persistence gave back no positive id.
 */
package com.zennerix.spider.deal.service.impl;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.service.ImageService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Maps;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 图片处理：岗位、公司的电话/手机号图片经 Tess4J 识别后，按 image_tess4j 指定的字段补录到原数据
 */
@Service
public class ImageServiceImpl implements ImageService {

    private final Logger logger = LoggerFactory.getLogger(ImageServiceImpl.class);

    private final PersistenceHandlerContext persistenceHandlerContext;

    /** tesseract 语言数据目录 */
    @Value("${tess4j.datapath:/usr/share/tesseract-ocr/5/tessdata}")
    private String datapath;

    /**
     * Tesseract language name, eng unless tess4j.language is set.
     */
    @Value("${tess4j.language:eng}")
    private String language;

    public ImageServiceImpl(PersistenceHandlerContext persistenceHandlerContext) {
        this.persistenceHandlerContext = persistenceHandlerContext;
    }

    /**
     * @param parameter 解析数据，jsonObject 含 image_tess4j（字段名）及 work_id / company_id
     * @param imageStr  download-service 下载的图片内容（Base64）
     */
    @Override
    public boolean dealImageUrl(ProcessorParameter parameter, String imageStr) {
        // The persistence enum is required because it picks the handler below; an empty image is
        // refused before any decoding.
        if (null == parameter || null == parameter.getPersistenceEnum() || StringUtils.isBlank(imageStr)) {
            throw new BaseRunException("[image]the processor parameter or the image is empty," + parameter);
        }
        // The value names the field to fill, e.g. work_phone; String.valueOf is used because the
        // JSON value is an untyped Object.
        Object field = StringHelps.getFromJsonObject(parameter.getJsonObject(), "image_tess4j");
        if (null == field || StringUtils.isBlank(String.valueOf(field))) {
            throw new BaseRunException("[image]image_tess4j is empty,the url is " + parameter.getUrl());
        }
        String text = ocr(imageStr, parameter.getUrl());
        // Whitespace is already stripped in ocr, so a blank result means nothing usable was read
        // and nothing is persisted.
        if (StringUtils.isBlank(text)) {
            throw new BaseRunException("[image]no text read from the image,the url is " + parameter.getUrl());
        }
        logger.info("【图片识别】url:{},{}:{}", parameter.getUrl(), field, text);
        Map<String, String> content = Maps.newHashMap();
        content.put(String.valueOf(field), text);
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(parameter.getPersistenceEnum().getName());
        Long id = persistenceService.persist(content, parameter);
        // A null or non-positive id from persist is reported as false.
        return null != id && id > 0;
    }

    private String ocr(String imageStr, String url) {
        BufferedImage image;
        try {
            // The MIME decoder accepts line breaks inside the Base64 text; malformed Base64 throws
            // IllegalArgumentException, caught together with IOException.
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(imageStr)));
        } catch (IOException | IllegalArgumentException e) {
            throw new BaseRunException("[image]the image can not be read,the url is " + url + "," + e.getMessage());
        }
        // ImageIO.read returns null instead of throwing when no reader recognizes the bytes, e.g.
        // an HTML error page sent in place of an image.
        if (null == image) {
            throw new BaseRunException("[image]the image can not be read,the url is " + url);
        }
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(datapath);
        tesseract.setLanguage(language);
        // Restricts recognition to phone-number characters, as in 0571-88776655.
        tesseract.setVariable("tessedit_char_whitelist", "0123456789-");
        try {
            // Removing all whitespace joins split groups, e.g. "138 1234 5678" becomes
            // "13812345678".
            return StringUtils.deleteWhitespace(tesseract.doOCR(image));
        } catch (TesseractException e) {
            throw new BaseRunException("[image]tesseract error,the url is " + url + "," + e.getMessage());
        }
    }
}
