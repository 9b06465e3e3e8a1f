/*
 * Boots the monitor service with Spring Boot, enabling service-discovery registration, scheduled
 * jobs and MyBatis mappers from the monitor mapper package.
 */
package com.zennerix.spider.monitor.service;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@ComponentScan(value = "com.zennerix.spider")
@EnableDiscoveryClient
@EnableScheduling
@MapperScan(value = "com.zennerix.spider.monitor.dal.mapper")
public class SpiderMonitorApplication {
	
	public static void main(String[] args) {
		SpringApplication.run(SpiderMonitorApplication.class, args);
	}

}
