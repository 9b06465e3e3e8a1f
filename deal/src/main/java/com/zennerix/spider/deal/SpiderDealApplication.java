/*
 * Boots the deal service. It scans components across the whole com.zennerix.spider package tree,
 * takes Feign clients from two packages and MyBatis mappers from the deal mapper package, and
 * enables scheduling for timed jobs.
 */
package com.zennerix.spider.deal;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@ComponentScan("com.zennerix.spider")
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"com.zennerix.spider.prod.facade.service", "com.zennerix.spider.deal.integration"})
@MapperScan("com.zennerix.spider.deal.dal.mapper")
@EnableScheduling
public class SpiderDealApplication {

    public static void main(String[] args) {
        SpringApplication.run(SpiderDealApplication.class, args);
    }
}
