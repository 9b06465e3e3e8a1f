/*
 * Lombok data holder for one commodity's detail page: its title, price, image URLs and sales
 * count, plus shop facts, with the three scores held as strings.
 */
package com.zennerix.spider.manager.model.dto;

import java.util.List;

import lombok.Data;

@Data
public class CommodityDetailDto {
	
	private Long commodityId;
	
	private String commodityTitle;
	
	private Double reservePrice;
	
	private List<String> imgUrlList;
	
	private Integer salesNum;
	
	private String shopName;
	
	private String shopIcon;
	
	private String shopUrl;
	
	private String commodityScore;
	
	private String sellerScore;
	
	private String logisticsScore;
	
	private String shopType;

}
