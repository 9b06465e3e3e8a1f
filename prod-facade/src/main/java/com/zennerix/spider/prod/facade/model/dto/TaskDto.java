/*
 * Request body carrying a task serial number; Lombok generates its accessors.
 */
package com.zennerix.spider.prod.facade.model.dto;

import lombok.Data;

@Data
public class TaskDto {
    private String serialNum;
}
