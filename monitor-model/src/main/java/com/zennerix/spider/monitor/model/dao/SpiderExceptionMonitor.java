package com.zennerix.spider.monitor.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
public class SpiderExceptionMonitor implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String serialNum;
    private String urlType;
    private String flowCode;
    private String errorCode;
    private String errorMessage;
    private Date createTime;

}
