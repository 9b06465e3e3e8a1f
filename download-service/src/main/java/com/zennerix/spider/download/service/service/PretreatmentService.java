/*
 * A pretreatment step receives a download object and changes it before download, returning
 * nothing.
 */
package com.zennerix.spider.download.service.service;

import com.zennerix.spider.download.facade.model.DownloadDto;

/**
 * 下载预处理接口，实现类的bean名称为 "pretreatment_" + PretreatmentEnum 小写名称
 */
public interface PretreatmentService {

    void pretreatment(DownloadDto downloadDto);
}
