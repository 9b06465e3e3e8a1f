/*
 * Stores a monitoring report as a row mapped by MyBatis-Plus. The stage counters are plain Integer
 * columns, and monitorTime is a Date rather than a string.
 */
package com.zennerix.spider.monitor.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
public class SpiderMonitorReport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database fills in the id through auto-increment on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String serialNum;
    private String urlType;
    private Date monitorTime;
    private Integer prodStart;
    private Integer prodEnd;
    private Integer downloadStart;
    private Integer downloadEnd;
    private Integer dealStart;
    private Integer dealEnd;
    private Integer saveStart;
    private Integer saveEnd;
    private Date createTime;

}
