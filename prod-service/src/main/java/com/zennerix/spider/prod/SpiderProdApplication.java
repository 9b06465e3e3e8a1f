/*
 * Starts the service as a Spring Boot application that registers MyBatis mappers and Feign
 * clients, turns on service discovery and Apollo configuration, then runs from main.
 */
package com.zennerix.spider.prod;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@MapperScan("com.zennerix.spider.prod.dal.mapper")
@SpringBootApplication(scanBasePackages = {"com.zennerix.spider.prod", "com.zennerix.spider.cache"})
@EnableFeignClients(basePackages = "com.zennerix.spider.prod.facade")
@EnableDiscoveryClient
@EnableApolloConfig
public class SpiderProdApplication {

	public static void main(String[] args) {
		SpringApplication.run(SpiderProdApplication.class, args);
	}

}
