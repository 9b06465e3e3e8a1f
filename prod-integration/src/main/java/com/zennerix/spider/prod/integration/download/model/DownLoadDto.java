/*
 * Adds no members; it carries only what the facade DownloadDto defines.
 */
package com.zennerix.spider.prod.integration.download.model;

import com.zennerix.spider.download.facade.model.DownloadDto;

public class DownLoadDto extends DownloadDto {

}
