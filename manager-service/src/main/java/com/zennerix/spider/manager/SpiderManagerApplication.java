/*
 * Starts the manager service with Spring Boot and scans the whole shared base package. It
 * registers with service discovery, creates Feign clients from three packages and MyBatis mappers
 * from dal.mapper, and adds one paging interceptor bean.
 */
package com.zennerix.spider.manager;

import com.baomidou.mybatisplus.plugins.PaginationInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "com.zennerix.spider")
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"com.zennerix.spider.manager.integration.facade",
        "com.zennerix.spider.deal.facade.service", "com.zennerix.spider.prod.facade.service"})
@MapperScan("com.zennerix.spider.manager.dal.mapper")
public class SpiderManagerApplication {

    public static void main(String[] args) {
        SpringApplication.run(SpiderManagerApplication.class, args);
    }

    /**
     * 分页插件, localPage 供 PageHelper.startPage 使用
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
        // Local paging confines a started page to the current thread; the monitor test checks that
        // a paged report call does not page the task lookup that follows it.
        paginationInterceptor.setLocalPage(true);
        return paginationInterceptor;
    }
}
