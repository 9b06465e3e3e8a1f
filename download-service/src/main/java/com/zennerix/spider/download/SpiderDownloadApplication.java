/*
 * Starts the download service as a Spring Boot application; the clients attribute makes Feign
 * proxy only ProcessorFacadeService instead of scanning packages for other Feign interfaces.
 */
package com.zennerix.spider.download;

import com.zennerix.spider.deal.facade.service.ProcessorFacadeService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@EnableFeignClients(clients = ProcessorFacadeService.class)
public class SpiderDownloadApplication {

	public static void main(String[] args) {
		SpringApplication.run(SpiderDownloadApplication.class, args);
	}

}
