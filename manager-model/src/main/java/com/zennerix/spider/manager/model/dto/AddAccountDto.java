/*
 * Lombok data holder for an account to add under an area and channel.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;

@Data
public class AddAccountDto {

	private String areaCode;
	private String areaName;
	private String channel;
	private String account;
	private Boolean forceUpdate;// 是否强制更新
}
